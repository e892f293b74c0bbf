/*
 * Reflects AudioService broadcasts on the owning episode screen. A state change updates the
 * play/pause buttons, progress pulse, seek bar and status text only when the player type is 2 and
 * the playlist's current item is the track this screen shows; any other state change puts the
 * screen back to a stopped look. Position changes move the seek bar and store the position in the
 * cache service. Track changes load the new index, and player errors show the ERROR status while
 * an audio service is attached.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3914_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity updated by every branch; fixed at construction.
	 */
	final Podcast3914_Episode episode;
	
	public Podcast3914_Episode$AudioServiceReceiver(Podcast3914_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		// Handle intents broadcast by the audio service.
		final String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
			final String stateText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// Example: if the playlist's current index is 3 while the screen shows trackIndex 5,
			// the test fails and the else branch resets the bar to 0:00 and shows the play button.
			if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				// stateText must name a PlayerState constant; a missing or unknown name makes
				// valueOf throw.
				final PlayerState state = PlayerState.valueOf(stateText);
				episode.updatePlayPauseButtons(state == PlayerState.Playing);
				if (state == PlayerState.Playing) {
					episode.updateSeekBar();
					episode.stopProgressPulse();
					// resolveCacheStatus keeps the cache's own state, such as DOWNLOADED, and uses
					// PLAYING only when the cache reports NONE or no cache service is attached.
					episode.setPlaybackStatus(episode.resolveCacheStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
				} else if (state == PlayerState.Paused) {
					// The pulse runs only while paused; every other handled state stops it.
					episode.startProgressPulse();
					episode.setPlaybackStatus(CacheStatus.PAUSED);
				} else if (state == PlayerState.Stopped) {
					episode.resetProgress();
					episode.stopProgressPulse();
					episode.setPlaybackStatus(episode.resolveCacheStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
				} else if (state == PlayerState.Preparing) {
					episode.stopProgressPulse();
					if (episode.playlist != null) {
						AudioItem trackItem = episode.playlist.getItem(episode.trackIndex);
						// "Buffering" is shown only for a remote track that the cache cannot yet
						// serve, or when no cache service is attached.
						if (trackItem != null && trackItem.isRemote() && (episode.audioCacheService == null || !episode.audioCacheService.isReady(trackItem.getUrl()))) {
							episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}
				if (PlayerState.valueOf(stateText) == PlayerState.Playing) {
					episode.updateGotoMenu();
				}
			} else {
				// State changed to something but the currently-playing item doesn't match this item on the playlist
				// so put the seek bar back to 0.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopProgressPulse();
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (episode.isCurrentFile(file)) {
				// Despite its name, this variable holds the millisecond seek position, which is
				// used as seek bar progress, shown as text and cached.
				int duration = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(duration);
					episode.setCurrentTime(TimeFormatter.formatMillis(duration));
				}
				if (episode.audioCacheService != null) {
					// The stored per-file position is read back by updateProgressFromCache and
					// updateSeekBar when the track is shown again.
					episode.audioCacheService.putInt(file, duration);
				}
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// The index defaults to -1 when the extra is absent. An index equal to the shown one
			// leaves the screen untouched.
			if (trackIndex != episode.trackIndex) {
				episode.loadTrack(trackIndex);
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
			if (episode.audioService != null) {
				episode.setPlaybackStatus(CacheStatus.ERROR);
			}
		}	
	}
}
