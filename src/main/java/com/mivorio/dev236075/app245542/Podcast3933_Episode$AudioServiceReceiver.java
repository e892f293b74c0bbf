/*
 * Turns AudioService broadcasts into updates on the episode screen. STATE_CHANGED changes the
 * playing-state UI only when the broadcast is for player type 2 and its item is both the
 * playlist's current item and the shown track; any other state broadcast resets the screen to not
 * playing. POSITION_CHANGED moves the seek bar and stores the position in the cache service,
 * TRACK_CHANGED shows the new track, and ERROR sets the error status.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3933_Episode$AudioServiceReceiver extends BroadcastReceiver {
/**
 * Activity whose fields each branch reads and updates; set once in the constructor.
 */
final Podcast3933_Episode episode;

public Podcast3933_Episode$AudioServiceReceiver(Podcast3933_Episode episode) {
	super();
	this.episode = episode;
}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            AudioItem mediaItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// All conditions must hold. Example: the service plays index 3 while the screen shows
			// index 5, so getCurrentIndex() 3 differs from trackIndex 5 and the else branch resets
			// the progress and shows the play button.
			if ((playerType == 2) &&
			    (episode.playlist != null) && (mediaItem != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex) && mediaItem.isSameItem(episode.playlist.getCurrentItem())) {	
                // The STATE extra must name a PlayerState constant exactly, as Enum.valueOf
                // requires.
                PlayerState state = PlayerState.valueOf(stateString);
                episode.updatePlayButtons(state == PlayerState.Playing);
                
				if (state == PlayerState.Playing) {
					episode.updateProgressUi();
					episode.startStatusAnimation();
					// getTrackStateOr prefers the state stored in the cache, such as STREAMING,
					// and falls back to PLAYING only when the cache reports NONE or is unbound.
					episode.updateStatusText(episode.getTrackStateOr(episode.getCurrentUri(), CacheStatus.PLAYING));
				} else if (state == PlayerState.Paused) {
        			episode.stopStatusAnimation();
					episode.updateStatusText(CacheStatus.PAUSED);
				} else if (state == PlayerState.Stopped) {
					episode.resetProgress();
        			episode.startStatusAnimation();
					episode.updateStatusText(episode.getTrackStateOr(episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if (state == PlayerState.Preparing) {
                    episode.startStatusAnimation();

                    if (episode.playlist != null) {
                        AudioItem item = episode.playlist.getItem(episode.trackIndex);
                        // Buffering is shown only for a remote item that the cache cannot yet
                        // serve, which includes the case where no cache service is bound.
                        if ((item != null) && (item.isRemote()) && ((episode.cacheService == null) || (!episode.cacheService.isReady(item.getUri()))))
                            episode.setStatusText(episode.getString(R.string.buffering));
                    }
                }
		
                // Only the Playing state refreshes the go-to-current menu item.
                if (PlayerState.valueOf(stateString) == PlayerState.Playing)
					episode.updateGotoItemVisibility();
			} else {
				episode.resetProgress();
				episode.updatePlayButtons(false);
                episode.startStatusAnimation();
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// isCurrentUri rejects null and empty file names, so unrelated or malformed broadcasts
			// are ignored.
			if (episode.isCurrentUri(file)){
				int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
				    // getSeekBar has just filled the seekBar field, so it is used directly here.
				    episode.seekBar.setProgress(seekPosition);
				    episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
				}
				
				// Storing the position per file lets restoreProgress and updateProgressUi put the
				// bar back when the screen is shown again.
				if (episode.cacheService != null)
				    episode.cacheService.putInt(file, seekPosition);
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now-playing text changes need no update on this screen
		} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing extra gives -1; the screen is redrawn only when the index differs from the
			// one already shown.
			int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			
			if (newTrackIndex != episode.trackIndex) {			
	    		episode.showTrack(newTrackIndex);
		    }
		} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
			// The error label is shown only while bound to the audio service.
			if (episode.audioService != null)
				episode.updateStatusText(CacheStatus.ERROR);
		}
	}
}
