/*
 * Reacts to the audio service's broadcasts by updating the episode screen's play controls, seek
 * bar, status and shown track. A state change is applied only when it comes from player type 2 and
 * concerns the very item the episode shows. Any other state change resets the progress display,
 * shows the play button and starts the timer. Position changes are both displayed and stored in
 * the cache service under the file's name, so updateProgressFor and syncPlayback can restore them
 * later.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3893_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3893_Episode episode;
	public Podcast3893_Episode$AudioServiceReceiver(Podcast3893_Episode pEpisodeActivity) {
		super();
		episode = pEpisodeActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");

			// The playlist's current index must equal the shown track, and the broadcast item must
			// match the playlist's current item. A broadcast about another track lands in the else
			// branch.
			if ((playerType == 2)
					&& (episode.playlist != null) && (item != null)
					&& (episode.playlist.getCurrentIndex() == episode.currentTrack)
					&& item.isSameAs(episode.playlist.getCurrentItem())) {
				// state must name a PlayerState constant exactly, or Enum.valueOf throws
				// IllegalArgumentException.
				PlayerState playerState = Enum.valueOf(PlayerState.class, state);
				setControlsFor(playerState);

				if (Enum.valueOf(PlayerState.class, state) == PlayerState.Playing) {
					episode.updateGotoItem();
				}
			} else {
				episode.resetProgress();
				episode.setControlsVisible(false);
				episode.startProgressTimer();
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");

			if (episode.isCurrentFile(from)) {
				int progress = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);

				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(progress);
					episode.setCurrentTimeText(TimeFormatter.formatTime(progress));
				}

				if (episode.cacheService != null) {
					episode.cacheService.putInt(from, progress);
				}
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			int track = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);

			// A missing TRACK_INDEX extra arrives as -1. showTrack is skipped when the index
			// equals the track already shown.
			if (track != episode.currentTrack) {
				episode.showTrack(track);
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
			if (episode.audioService != null) {
				episode.setStatus(CacheStatus.ERROR);
			}
		}
	}

	/**
	 * Maps a player state to control visibility, timer and status. Playing syncs the seek bar and
	 * shows the cached status or PLAYING. Paused stops the timer. Stopped zeroes progress.
	 * Preparing shows buffering text for a remote item not yet ready in the cache. Other states
	 * change only the controls. The mapping mirrors the state block at the end of showTrack.
	 */
	private void setControlsFor(PlayerState state) {
		episode.setControlsVisible(state == PlayerState.Playing);

		if (state == PlayerState.Playing) {
			episode.syncPlayback();
			episode.startProgressTimer();
			episode.setStatus(episode.statusOrDefault(episode.getCurrentFile(), CacheStatus.PLAYING));
		} else if (state == PlayerState.Paused) {
			episode.stopProgressTimer();
			episode.setStatus(CacheStatus.PAUSED);
		} else if (state == PlayerState.Stopped) {
			episode.resetProgress();
			episode.startProgressTimer();
			episode.setStatus(episode.statusOrDefault(episode.getCurrentFile(), CacheStatus.STOPPED));
		} else if (state == PlayerState.Preparing) {
			episode.startProgressTimer();

			if (episode.playlist != null) {
				AudioItem activeItem = episode.playlist.getItem(episode.currentTrack);

				if ((activeItem != null) && activeItem.isRemote()
						&& ((episode.cacheService == null) || !episode.cacheService.isReady(activeItem.getUri()))) {
					episode.setStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}
}
