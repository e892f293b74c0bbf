/*
 * Reacts to broadcasts from the audio service on behalf of the episode screen. State changes only
 * update the play/pause buttons, the ticker and the status text when they come from player type 2
 * and concern the track this screen shows. Position changes move the seek bar and store the
 * position in the cache service, keyed by URL, so it can be shown again later. A track change
 * moves the screen to the new index.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3922_Episode$AudioServiceReceiver extends
		BroadcastReceiver {

	/**
	 * The activity this receiver updates. It is registered in the activity's onStart and
	 * unregistered in its onStop.
	 */
	final Podcast3922_Episode episode;

	/**
	 * Constructor.
	 */
	public Podcast3922_Episode$AudioServiceReceiver(Podcast3922_Episode episode) {
	    super();
	    this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
            // All five conditions must hold: player type 2, a playlist, an item in the broadcast,
            // the playlist's current index equal to the shown track, and the same item. Otherwise
            // the else branch below zeroes the seek bar and shows the play button.
            if (playerType == 2
            && episode.playlist != null
            && currentItem != null
            && episode.playlist.getCurrentIndex() == episode.trackIndex
            && currentItem.isSameItem(episode.playlist.getCurrentItem())) {
	            // The STATE extra must name a PlayerState constant. A missing name makes valueOf
	            // throw NullPointerException, and an unknown one makes it throw
	            // IllegalArgumentException.
	            PlayerState state = PlayerState.valueOf(stateName);
	            episode.updatePlayButtons(state == PlayerState.Playing);
	            if (state == PlayerState.Playing) {
	                episode.refreshPlaybackUi();
	                episode.startTicker();
	                // resolveStatus prefers the cached state of the URL, so a cached DOWNLOADED
	                // state is shown instead of plain PLAYING.
	                episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentFileUrl(), CacheStatus.PLAYING));
	            } else if (state == PlayerState.Paused) {
	                episode.stopTicker();
                    episode.showStatus(CacheStatus.PAUSED);
	            } else if (state == PlayerState.Stopped) {
	                // On Stopped, the seek bar and time go back to zero before the ticker starts.
	                episode.resetPosition();
	                episode.startTicker();
                    episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentFileUrl(), CacheStatus.STOPPED));
	            } else if (state == PlayerState.Preparing) {
		            episode.startTicker();
		            if (episode.playlist != null) {
		                    AudioItem playItem = episode.playlist.getItem(episode.trackIndex);
		                    // Buffering is shown only for a remote item that the cache does not
		                    // hold ready, or when no cache service is bound to ask.
		                    if (playItem != null 
		                    && (playItem.isRemote() 
		                    && (episode.cacheService == null || !episode.cacheService.isReady(playItem.getUrl())))) {
		                        episode.setStatusMessage(episode.getString(R.string.buffering));
		                    }
		            }
	            }
	            if (state == PlayerState.Playing) {
	                episode.updateGotoTrackItem();
	            }
			} else {
                episode.resetPosition();
                episode.updatePlayButtons(false);
                episode.startTicker();
			}
        } else if  ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            String playingFileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            if (episode.isCurrentFile(playingFileUrl)) {
                // The position defaults to 0 when the extra is missing. The value is shown on the
                // seek bar and also stored under the file URL, which restoreSavedPosition and
                // refreshPlaybackUi read back later.
                int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                if (episode.cacheService != null) {
                    episode.cacheService.putInt(playingFileUrl, position);
                }
            }
		} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
            // Nothing to update for the now-playing text
		    
		} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// A broadcast that names the track already shown is ignored, so the screen is not
			// rebuilt for every track event.
			if (trackIndex != episode.trackIndex) {
				episode.showTrack(trackIndex);
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
		    // The error status is only shown while the audio service is bound to this screen.
		    if (episode.audioService != null) {
		        episode.showStatus(CacheStatus.ERROR);
		    }
		}
	}

}
