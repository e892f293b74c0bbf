/*
 * Relays playback-service broadcasts to the episode screen: player state changes, position ticks,
 * track changes and errors. A state change is applied in full only when it concerns the track the
 * screen shows. Otherwise the screen falls back to a reset seek bar and a visible play button.
 * Position ticks for the current url move the seek bar and are saved in the cache, which is where
 * loadTrack and updateSeekBar read the resume point back from.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3905_Episode$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast3905_Episode episode;

    public Podcast3905_Episode$AudioServiceReceiver(Podcast3905_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            final String state =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            final int playerType =
                intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            final AudioItem item = intent.getParcelableExtra(
                "com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
            // The state is applied only for player type 2, the type this screen puts in its own
            // intents, when the playlist's current index is the shown track and the item is the
            // playlist's current item. Any other state change resets progress and shows the play
            // button.
            if (playerType == 2 && episode.playlist != null && item != null &&
                episode.playlist.getCurrentIndex() == episode.trackIndex &&
                item.isSameItem(episode.playlist.getCurrentItem())) {
                // The STATE extra must hold the exact name of a PlayerState constant, since
                // valueOf maps it by name here and again on the next line.
                Podcast3905_Episode.onPlayerStateChanged(episode, PlayerState.valueOf(state));
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    // The goto-current menu item is refreshed only when playback starts, not on
                    // pause or stop.
                    episode.updateGotoMenu();
                }
            } else { // state change does not concern this track
                episode.resetProgress();

                Podcast3905_Episode.showPlayButton(episode);
                episode.startTicker();
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            final String filename =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // isCurrentUri rejects null and empty names, so a tick without a FILE extra is
            // ignored.
            if (episode.isCurrentUri(filename)) {
                final int position = intent.getIntExtra(
                    "com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    // The position is in milliseconds, the same unit as the seek bar maximum of
                    // duration * 1000 that loadTrack sets.
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.formatTime(position));
                }
                if (episode.audioCache != null) {
                    // Saving each tick keeps the resume position that updateProgressFor and
                    // updateSeekBar read back when the track is shown again.
                    episode.audioCache.putInt(filename, position);
                }
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
            action)) {
            // the now-playing text is not shown on this screen
        } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            final int index =
                intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
            // A missing extra yields -1; only an index different from the shown one reloads the
            // screen, and the same index leaves it as it is.
            if (index != episode.trackIndex) {
                Podcast3905_Episode.showTrack(episode, index);
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
            // The error label is shown only while the audio service is bound to this screen.
            if (episode.audioService != null) {
                Podcast3905_Episode.showStatus(episode, CacheStatus.ERROR);
            }
        }
    }

}
