/*
 * Reacts to AudioService broadcasts for the episode screen. A state change is applied only when it
 * comes from player type 2 and concerns the item shown here; any other state change returns the
 * screen to its idle look. Position updates for the shown file move the seek bar and time label.
 * They also store the position in the cache, where updateProgressFor finds it when the track is
 * shown again. Track changes send the screen to the new index, and errors show the ERROR status
 * while the service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3921_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3921_Episode episode;

	public Podcast3921_Episode$AudioServiceReceiver(Podcast3921_Episode parent){
		episode = parent;
	}
	
	/**
	 * Listen for AudioService messages and update the appropriate UI if the 
	 * message applies to the current podcast
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
        // Get extra data included in the Intent
    	String action = intent.getAction();
    	if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
    		String stateString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
    		int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
    		AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
    		// All five checks must hold. Example: if the playlist's playing index is 4 but the
    		// screen shows track 2, the state goes to the else branch and only resets this
    		// screen's controls.
    		if (playerType == 2
    				&& episode.playlist != null
    				&& currentItem != null 
    				&& episode.playlist.getPlayingIndex() == episode.currentTrack
    				&& currentItem.matches(episode.playlist.getSelectedItem())) {
				Podcast3921_Episode.applyPlayerState(episode, PlayerState.valueOf(stateString));
				
				// The same state string is parsed again so that, after the buttons and timer are
				// updated, a Playing state can also refresh the go-to-track menu item.
				PlayerState playerState = PlayerState.valueOf(stateString);
				if (playerState == PlayerState.Playing) {
					episode.updateGotoItem();
				}
    		}
    		else {
				// The seek bar goes to zero, the Play button shows and the timer restarts, because
				// the reported state belongs to another player or another track.
				episode.resetProgress();
				Podcast3921_Episode.showPlayButton(episode);
	    		episode.startProgressTimer();
    		}
    	}
    	else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
    		String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
    		if (episode.isCurrentFile(file)) {
	    		// The position uses the seek bar's units, milliseconds, matching showTrack, which
	    		// sets the maximum to seconds times 1000. A missing extra reads as 0.
	    		int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
	    		if (episode.getSeekBar() != null) {
		    		episode.seekBar.setProgress(position);
		            episode.setCurrentTime(TimeFormatter.formatPosition(position));
	    		}
	    		if (episode.audioCache != null) {
			    	// Saved under the file URL so that updateProgressFor and play() can resume
			    	// from it.
			    	episode.audioCache.putInt(file, position);
	    		}
    		}
    	}
    	else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    	}
    	else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
    		int which = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
    		// Skipping the current index avoids redrawing the whole track view when the service
    		// confirms the track already shown.
    		if (which != episode.currentTrack) {
    			Podcast3921_Episode.changeTrack(episode, which);
    		}
    	}
    	else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
    		if (episode.audioService != null) {
    			Podcast3921_Episode.displayStatus(episode, CacheStatus.ERROR);
    		}
    	}
	}
}
