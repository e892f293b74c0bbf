/*
 * Keeps the episode screen in step with AudioService broadcasts: player state changes, position
 * ticks, track changes and errors. A state change is applied only when it comes from player type 2
 * and describes the track this screen shows; otherwise the position, play/pause buttons and time
 * blink are reset. Position ticks for the current file move the seek bar, update the time label
 * and save the position in the cache service, where loadTrack later reads it back through
 * updateSavedPosition.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * listens for broadcasts related to the audio service
 */
public class Podcast3915_Episode$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast3915_Episode episode;
	
	public Podcast3915_Episode$AudioServiceReceiver(Podcast3915_Episode audioPlayer) {
		super();
		
		this.episode = audioPlayer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			
			// make sure player type is what's desired by the current player
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			// Every check must hold: player type 2, which is what this activity attaches to its
			// PLAY and START intents; a playlist; the playlist's current index equal to the shown
			// track; and the broadcast item being that same playlist item. A missing CURRENT_ITEM
			// extra falls to the reset branch.
			AudioItem ai = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");

			// apply update
			if(playerType == 2 && this.episode.playlist != null && ai != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && ai.isSameItem(this.episode.playlist.getCurrentItem())) {
				// STATE holds a PlayerState constant name; valueOf throws if the extra is missing
				// or not one of the names.
				PlayerState playerState = PlayerState.valueOf(state);
				
				// update play/pause buttons
				this.episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
				
				if(playerState == PlayerState.Playing) {
					this.episode.updatePlaybackUi();
					this.episode.stopTimeBlink();
					this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentFile(), CacheStatus.PLAYING));
				}
				else if(playerState == PlayerState.Paused) {
					this.episode.startTimeBlink();
					this.episode.showStatus(CacheStatus.PAUSED);
				}
				else if(playerState == PlayerState.Stopped) {
					this.episode.resetPosition();
					this.episode.stopTimeBlink();
					this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentFile(), CacheStatus.STOPPED));
				}
				else if(playerState == PlayerState.Preparing) {
					this.episode.stopTimeBlink();
					
					// also need to alert the user if they are buffering
					if(this.episode.playlist != null) {
						// Buffering is shown only for a remote item not yet ready in the cache; a
						// local or cached item in Preparing keeps whatever status text was there.
						AudioItem currentItem = this.episode.playlist.getItem(this.episode.currentTrackIndex);
						
						if(currentItem != null) {
							boolean remote = currentItem.isRemote();
							boolean notCached = (this.episode.cacheService == null || !this.episode.cacheService.isReady(currentItem.getUri()));
							
							if(remote && notCached) {
								// set status to buffering
								this.episode.setStatusText(this.episode.getString(R.string.buffering));
							}
						}
					}
				}
				
				// determine if goto item should be displayed
				if(PlayerState.valueOf(state) == PlayerState.Playing) {
					// The goto menu item is re-evaluated only when the state is Playing.
					this.episode.updateGotoMenuItem();
				}
			}
			else {
				// not the current track in the service; reset the ui
				this.episode.resetPosition();
				// Any broadcast for another track, playlist or player type clears this screen's
				// playback controls, because the reported state does not belong to the shown
				// track.
				this.episode.updatePlayPauseButtons(false);
				this.episode.stopTimeBlink();
			}
		}
		else if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			
			// isCurrentFile rejects null and empty names, so ticks without a FILE extra are
			// dropped.
			if(this.episode.isCurrentFile(filename)) {
				// A missing SEEK_POSITION reads as 0, which moves the bar to the start and is also
				// saved as 0 in the cache.
				int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				
				if(this.episode.getSeekBar() != null) {
					// set position in seek bar
					this.episode.seekBar.setProgress(seekPosition);
					
					// set text
					final String positionText = TimeFormatter.formatPosition(seekPosition);
					this.episode.setTimeCurrent(positionText);
				}
				
				if(this.episode.cacheService != null) {
					// save position
					this.episode.cacheService.putInt(filename, seekPosition);
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update
		}
		else if("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing index reads as -1; loadTrack runs only when the index differs from the
			// shown one, so repeated broadcasts for the same track do not rebuild the views.
			int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			
			// load selected track index from playlist
			if(trackIndex != this.episode.currentTrackIndex) {
				this.episode.loadTrack(trackIndex);
			}
		}
		else if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
			// Errors are shown only while an audio service is bound.
			if(this.episode.audioService != null) {
				this.episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
