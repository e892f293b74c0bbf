/*
 * Turns AudioService broadcasts into updates of the episode screen. STATE_CHANGED is parsed into a
 * PlayerState and drives the play and pause buttons, the seek bar, the progress timer and the
 * status text. It does so only when the broadcast comes from player type 2 and concerns the
 * playlist's current item at the shown track; other valid state changes reset the screen to an
 * idle look. POSITION_CHANGED moves the seek bar and stores the position in the audio cache.
 * TRACK_CHANGED switches the shown track, and ERROR sets an error status while the service is
 * bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3901_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast3901_Episode episode;

	public Podcast3901_Episode$AudioServiceReceiver(Podcast3901_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			// A missing or unknown state name yields null, and the broadcast is then ignored.
			PlayerState player = parsePlayerState(state);
			if (player == null) {
				return;
			}
			// The default is 0, which never equals 2, so broadcasts without a player type fall
			// into the reset branch below.
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem item = (AudioItem)
					intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// Only respond to state changes of player type 2 for the current track
			if (playerType == 2 &&
				episode.playlist != null && item != null &&
				episode.playlist.getCurrentIndex() == episode.currentTrack && item.isSameAs(episode.playlist.getCurrentItem())) {
				// The pause button is visible only while playing; every other state shows the play
				// button.
				episode.setPlayButtonsVisible(player == PlayerState.Playing);
				if (player == PlayerState.Playing) {
					episode.updateSeekBar();
					episode.startTimer();
					// A cached state takes precedence over PLAYING when one exists. For example, a
					// cached DOWNLOADED stays DOWNLOADED, and NONE falls back to PLAYING.
					episode.setStatusText(episode.getCacheStateOr(episode.getCurrentUri(), CacheStatus.PLAYING));
				} else if (player == PlayerState.Paused) {
					episode.stopTimer();
					episode.setStatusText(CacheStatus.PAUSED);
				} else if (player == PlayerState.Stopped) {
					episode.resetProgress();
					episode.startTimer();
					episode.setStatusText(episode.getCacheStateOr(episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if (player == PlayerState.Preparing) {
					episode.startTimer();
					if (episode.playlist != null) {
						AudioItem ai = episode.playlist.getItem(episode.currentTrack);
						if (ai != null && ai.isDownloadable()) {
							if (episode.audioCache == null || !episode.audioCache.isReady(ai.getUri())) {
								// "Buffering" is shown only for downloadable items that are not
								// fully cached; when no cache is bound, any downloadable item
								// counts as not cached.
								episode.setStatus(episode.getString(R.string.buffering));
							}
						}
					}
				}
				PlayerState state2 = player;
				if (state2 == PlayerState.Playing) {
					// Whether the goto item is visible depends on which track is playing, so it is
					// rechecked once playback starts.
					episode.updateGotoMenuItem();
				}
			} else {
				// A state change for another player or track leaves this screen idle: progress is
				// zeroed and the play button is shown.
				episode.resetProgress();
				episode.setPlayButtonsVisible(false);
				episode.startTimer();
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
			String cacheFile = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// isCurrentTrack rejects null or empty names, so positions reported for other tracks
			// never move this seek bar.
			if (episode.isCurrentTrack(cacheFile)) {
				int position = intent.getIntExtra(
							"com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// getSeekBar above has filled the seekBar field, which is then used directly.
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				if (episode.audioCache != null) {
					// The position is stored per URI, so setProgressFromCache can restore it when
					// this track is shown again.
					episode.audioCache.putInt(cacheFile, position);
				}
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now-playing text is not shown on this screen.
		} else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
			int track = intent.getIntExtra(
					"com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// The default is -1. showTrack returns early when the index does not resolve to an
			// item, so a missing extra changes nothing.
			if (track != episode.currentTrack) {
				episode.showTrack(track);
			}
		} else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
			if (episode.audioService != null) {
				episode.setStatusText(CacheStatus.ERROR);
			}
		}
	}

	/**
	 * Returns null instead of throwing for null or unrecognised names, so the caller needs only
	 * one check.
	 */
	private static PlayerState parsePlayerState(String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(state);
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
