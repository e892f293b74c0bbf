/*
 * Keeps the episode screen in step with the audio service's broadcasts. STATE_CHANGED toggles the
 * play/pause buttons, seek bar, progress ticker and status text. POSITION_CHANGED moves the seek
 * bar and stores the position in the cache. TRACK_CHANGED switches the displayed track, and ERROR
 * shows an error status. The per-state handling matches the block that showTrack runs when it
 * draws a track while the service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3919_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Owning activity; its package-visible fields and helper methods are used directly.
	 */
	final Podcast3919_Episode episode;

	public Podcast3919_Episode$AudioServiceReceiver(Podcast3919_Episode episodeActivity) {
		super();
		episode = episodeActivity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		
		String intentAction = intent.getAction();
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(intentAction)) {

			String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			
			// Is the state change for my now playing track and playlist?
			if ((playerType == 2)
				&& (episode.playlist != null) && (currentItem != null) && (((episode.playlist.getCurrentIndex() == episode.currentTrack) 
				&& (currentItem.isSameItem(episode.playlist.getCurrentItem()))))) {
				
				// Get playstate of player
				PlayerState playerState = PlayerState.valueOf(stateName);
				
				episode.setPlayPauseVisible((playerState == PlayerState.Playing));
				
				if (playerState == PlayerState.Playing) {

					episode.updateSeekBar();
					
					// The ticker only runs while paused; stopping it also makes the current-time
					// view visible again.
					episode.stopProgressTicker();

					// getCacheStatus keeps any cache status other than NONE, so a downloaded file
					// still shows DOWNLOADED while playing, and only an uncached file shows
					// PLAYING.
					episode.showCacheStatus(episode.getCacheStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
					
				} else if (playerState == PlayerState.Paused) {

					episode.startProgressTicker();

					episode.showCacheStatus(CacheStatus.PAUSED);
					
				} else if (playerState == PlayerState.Stopped) {

					episode.resetSeekBar();
					
					episode.stopProgressTicker();
					
					episode.showCacheStatus(episode.getCacheStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
					
				} else if (playerState == PlayerState.Preparing) {
					
					episode.stopProgressTicker();
					
					if (episode.playlist != null) {
						AudioItem audioItem = episode.playlist.getItem(episode.currentTrack);
						
						// Buffering text is shown only for cacheable items that are not yet ready
						// in the cache; local or embedded items keep their previous status.
						if ((audioItem != null) && (audioItem.isCacheable())) {
							
							boolean fromCache = false;
							if (episode.audioCache != null) {
								fromCache = episode.audioCache.isReady(audioItem.getUri());
							}
							
							if (!fromCache) {
								// We're playing from the internet, and the
								// audio track isn't cached. Display "buffering"
								// status.
								episode.setStatusText(episode.getString(R.string.buffering));
							}
							
						}
						
					}
					
				}
				
				// The goto-track menu item only needs re-evaluation once playback actually starts.
				if (playerState == PlayerState.Playing) {
					// Synchronize goto-current-item menu
					episode.updateGotoTrackItem();
				}
				
			} else {

				// This notification is synchronizing player state by
				// identifying that the player is in the stopped state.
				episode.resetSeekBar();
				// This branch is also taken when the playlist or the broadcast item is null or the
				// player type differs, so any such broadcast leaves the controls showing play with
				// the ticker stopped.
				episode.setPlayPauseVisible(false);
				
				episode.stopProgressTicker();
				
			}
			
		} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(intentAction)) {  
			
			String audioUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// isCurrentUri rejects null and empty values, so position broadcasts without a FILE
			// extra are ignored.
			if (episode.isCurrentUri(audioUri)) {

				// Update actual time played if seek bar is visible
				int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// The position is in milliseconds, the same unit as the seek bar's max set
					// from the track duration.
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(FormatUtils.formatMillis(seekPosition));
				}
				
				// Update cached position
				if (episode.audioCache != null) {
					// The stored position is what restoreCachedPosition and updateSeekBar read
					// back when this track is shown again while not playing.
					episode.audioCache.setPosition(audioUri, seekPosition);
				}
				
			}
			
		} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {  
			// Nothing to do
		} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(intentAction)) {
			
			int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// Only a different index redraws the screen; -1 is used when the extra is missing.
			if (trackIndex != episode.currentTrack) {
				episode.showTrack(trackIndex);
			}
			
		} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(intentAction)) {  
			// The error status is only shown while the service is bound to this screen.
			if (episode.audioService != null) {
				episode.showCacheStatus(CacheStatus.ERROR);
			}
			
		}
    }
	
}
