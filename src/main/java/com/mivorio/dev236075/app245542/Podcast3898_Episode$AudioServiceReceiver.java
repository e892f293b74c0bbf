/*
 * Receiver that keeps the episode screen in step with AudioService broadcasts. Player state
 * changes drive the play/pause buttons, the progress ticker and the status text; position changes
 * move the seek bar and are saved to the cache. Track changes load the new track into the screen,
 * and errors set an error status. NOW_PLAYING_TEXT_CHANGED is received but not acted on.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors AudioService state into the episode screen.
 */
public class Podcast3898_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast3898_Episode episode;

	public Podcast3898_Episode$AudioServiceReceiver(Podcast3898_Episode episode) {
		this.episode = episode;
	}

	/**
	 * Returns null for a missing or unknown state name, and such broadcasts are ignored.
	 */
	private static PlayerState parseState(String stateText) {
		if (stateText == null) return null;
		try {
			return PlayerState.valueOf(stateText);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String intentAction = intent.getAction();
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(intentAction)) {
			final String stateText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			// A missing PLAYER_TYPE reads as 0, which fails the type 2 check and so resets the
			// screen.
			final int streamType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem playing = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// Only player type 2 broadcasts for the playlist item that is both current and shown
			// here update the controls; any other state change resets this screen to not playing.
			if ((streamType == 2) && (episode.playlist != null) && (playing != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex) && playing.isSameAs(episode.playlist.getPlayingItem())) {
				PlayerState state = parseState(stateText);
				if (state == null) return;
				// The buttons show the playing state only for Playing; every other known state
				// shows them as not playing.
				episode.updatePlayPauseButtons(state == PlayerState.Playing);
				if (state == PlayerState.Playing) {
					episode.syncSeekBar();
					episode.stopProgressTicker();
					// The cache's status for this URI is preferred, with PLAYING used when it has
					// none.
					CacheStatus st = episode.getCacheStatusOrDefault(episode.getCurrentUri(), CacheStatus.PLAYING);
					episode.updateStatusText(st);
				} else if (state == PlayerState.Paused) {
					// Paused starts the ticker, while Playing, Stopped and Preparing all stop it.
					episode.startProgressTicker();
					episode.updateStatusText(CacheStatus.PAUSED);
				} else if (state == PlayerState.Stopped) {
					episode.resetProgress();
					episode.stopProgressTicker();
					CacheStatus st = episode.getCacheStatusOrDefault(episode.getCurrentUri(), CacheStatus.STOPPED);
					episode.updateStatusText(st);
				} else if (state == PlayerState.Preparing) {
					episode.stopProgressTicker();
					if (episode.playlist != null) {
						AudioItem current = episode.playlist.getItem(episode.trackIndex);
						// Buffering is shown only for a cacheable item that the cache is not ready
						// to serve, or when there is no cache at all.
						if ((current != null) && (current.isCacheable()) && ((episode.audioCache == null) || ((episode.audioCache != null) && (!episode.audioCache.isReady(current.getUrl())))))
							episode.setStatusText(episode.getString(R.string.buffering));
					}
				}
				if (state == PlayerState.Playing) {
					episode.updateGotoTrackItem();					
				}
			} else {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopProgressTicker();
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(intentAction)) {
			// Positions are stored in the cache as well, so playback can later resume from them.
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (episode.isCurrentFile(fromUri)) {
				// A missing position reads as 0, moving the bar to the start.
				int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatPosition(position));
				}
				if (episode.audioCache != null) {
					// Stored under the file URI, so each track keeps its own last position.
					episode.audioCache.putInt(fromUri, position);
				}
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
			// the episode screen does not show the now-playing text
		} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(intentAction)) {
			int currentTrack = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// Follows the service to a new track only when it differs from the one shown and is
			// valid in this playlist.
			if ((currentTrack != episode.trackIndex) && (episode.playlist != null) && episode.playlist.isValidIndex(currentTrack)) {
				episode.loadTrack(currentTrack);
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(intentAction)) {
			// Errors are shown only while the player is bound.
			if (episode.audioService != null) {
				// Sets the generic ERROR status without any URI check, so it applies to whatever
				// track is shown.
				episode.updateStatusText(CacheStatus.ERROR);
			}
		}
	}

}
