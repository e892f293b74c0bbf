package com.mivorio.dev236075.app245542;

/**
 * Listener that handles seek bar user interaction.
 * Seeks and updates the time label while the user drags.
 */
	final class SeekBarListener2 implements android.widget.SeekBar.OnSeekBarChangeListener {
		
		final Podcast3918_Episode episode;
		
		SeekBarListener2(Podcast3918_Episode episode) {
			this.episode = episode;
		}
		
		@Override
		public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
			// Calls from setProgress (fromUser false) are ignored, so the progress runnable's
			// updates never trigger a seek.
			if (fromUser && episode.audioService != null) {
				boolean isSamePlaylist = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
    		boolean isCurrentItem = isSamePlaylist && episode.audioService.getCurrentIndex() == episode.currentIndex;
    		
    		if (isCurrentItem) {
    			// The service only seeks when this episode is its current item; otherwise only the
    			// label and the stored position change.
    			episode.audioService.seekTo(progress);
    		}
				
				// Update time label mit der Zeit, wohin gesprungen wird
				episode.setCurrentTime(TimeFormatter.format(progress));
				
				// Seek position update in cache wenn vorhanden
				if (episode.audioCache != null) {
					// The position is stored under this episode's key whether or not it is the one
					// playing.
					episode.audioCache.putInt(episode.getCurrentFile(), progress);
				}
			}
		}
		
		@Override
		public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
		}
		
		@Override
		public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
			// Actual seek happens in onProgressChanged via seekTo
		}
	}
