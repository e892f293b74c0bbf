/*
 * Applies audio service broadcasts to the owning episode screen: player state, playback position,
 * track changes and errors. Player states reach applyPlayerState only for player type 2, and only
 * when the playlist's current index equals the episode's trackIndex and the broadcast item is that
 * playlist's current item. Any other state change returns the screen to its idle look.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3940_Episode$AudioServiceReceiver
	extends BroadcastReceiver {
    final Podcast3940_Episode episode;

	public Podcast3940_Episode$AudioServiceReceiver(Podcast3940_Episode episode) {

		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {

                String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                final AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");

                // Example: with trackIndex 5 and the playlist's current index 3, the test fails
                // and the else branch resets the screen even though another track is playing.
                if (playerType == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.trackIndex && item.isSameItem(episode.playlist.getCurrentItem())) {

                    PlayerState state = PlayerState.valueOf(stateName);

                    Podcast3940_Episode.applyPlayerState(episode, state);

                    if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
                        episode.updateGotoItem();
                    }
                }
                else {

                    // Resets the seek bar and time to 0:00, shows the play button and starts the
                    // pulse.
                    episode.resetProgress();

                    Podcast3940_Episode.showPlayButton(episode);

                    episode.startPulse();
                }
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {

                String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
                // Positions reported for any other file are dropped.
                if (episode.isCurrentFile(filename)) {

                    int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    if (episode.getSeekBar() != null) {
                        episode.seekBar.setProgress(seekPosition);
                        episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                    }

                    if (episode.cache != null) {
                        // Keeps the cache's saved position current, so restoreProgress reloads it
                        // the next time this track is shown.
                        episode.cache.setPosition(filename, seekPosition);
                    }
                }
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                // Nothing to do for the now playing text.
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {

                int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
                // A missing extra reads as -1. showTrack returns early for an index that has no
                // playlist item.
                if (newTrackIndex != episode.trackIndex) {
                    Podcast3940_Episode.selectTrack(episode, newTrackIndex);
                }
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                // Errors are shown only while the service is bound.
                if (episode.service != null) {
                    Podcast3940_Episode.displayStatus(episode, CacheStatus.ERROR);
                }
            }

	}
}
