/*
 * Keeps the episode screen in step with the audio service's broadcasts. A state change is applied
 * only when it comes from player type 2 and the playlist's current item is the screen's track; it
 * then drives the play/pause buttons, progress timer and status line. Otherwise the screen is
 * shown as stopped. Position broadcasts move the seek bar and persist the position in the cache,
 * and track changes reload the screen.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3928_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3928_Episode episode;

	public Podcast3928_Episode$AudioServiceReceiver(Podcast3928_Episode ctx) {
		super();
		this.episode = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {			
			String newState = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// Player type 2 is the type the screen puts on its play requests, so broadcasts from
			// other player types fall to the reset branch.
			boolean connectedAudio = (playerType == 2 && episode.playlist != null && currentItem != null);
			if (connectedAudio) {
				connectedAudio = (episode.playlist.getCurrentIndex() == episode.trackIndex && currentItem.isSameItem(episode.playlist.getCurrentItem()));
			}
			if (connectedAudio) {
				// newState must be the exact name of a PlayerState constant; valueOf throws on any
				// other value and on null.
				PlayerState state = PlayerState.valueOf(newState);

				episode.updatePlayPauseButtons(state == PlayerState.Playing);
				if (state == PlayerState.Playing) {
					episode.updateSeekBar();
					episode.startProgressTimer();
					// resolveStatus prefers the cache's own state for the file, so for example a
					// downloaded file shows that state rather than plain PLAYING.
					episode.updateStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
				} else if (state == PlayerState.Paused) {
					episode.pauseProgressTimer();
					episode.updateStatus(CacheStatus.PAUSED);
				} else if (state == PlayerState.Stopped) {
					episode.resetProgress();
					episode.startProgressTimer();
					episode.updateStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
				} else if (state == PlayerState.Preparing) {
					episode.startProgressTimer();
					if (episode.playlist != null) {
						AudioItem curItem = episode.playlist.getItem(episode.trackIndex);
						if (curItem != null && curItem.isRemote()) {
							// Buffering is shown only for a remote item the cache cannot yet serve
							// locally, or when no cache is bound.
							if (episode.audioCache == null || !episode.audioCache.isReady(curItem.getUri())) {
								episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}
				if (PlayerState.valueOf(newState) == PlayerState.Playing) {
					episode.updateGotoMenuItem();
				}
			} else {
				// Another track or player owns the service, so the screen shows itself at 0:00
				// with the play button.
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.startProgressTimer();
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {			
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (episode.isCurrentFile(uri)) {
				int pos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(pos));
				}
				// Storing the position under the URI lets updateProgressFor and updateSeekBar
				// restore it after the screen is rebuilt.
				if (episode.audioCache != null)
					episode.audioCache.putInt(uri, pos);
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			int newTrack = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// The default -1 differs from any loaded index, so a broadcast without the extra still
			// reaches loadTrack.
			if (newTrack != episode.trackIndex)
				episode.loadTrack(newTrack);
		} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
			if (episode.audioService != null) {
				episode.updateStatus(CacheStatus.ERROR);
			}
		}
	}
}
