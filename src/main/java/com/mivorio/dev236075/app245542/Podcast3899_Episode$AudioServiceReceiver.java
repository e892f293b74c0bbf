/*
 * Applies audio-service broadcasts to the episode screen: player state, playback position, track
 * changes and errors. State changes are applied only when they concern the shown track; otherwise
 * the screen falls back to a stopped look. Position updates are drawn and also written into the
 * cache service, so the position can be restored later.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

public class Podcast3899_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3899_Episode episode;

    public Podcast3899_Episode$AudioServiceReceiver(Podcast3899_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            String strState = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");

            // All five conditions must hold: player type 2, a loaded playlist, an item in the
            // broadcast, the playlist's current index equal to the shown track, and the same item.
            // For example, if track 2 plays while track 0 is shown, the else branch resets the
            // bar, shows Play and stops the ticker.
            if (playerType == 2 && episode.playlist != null && item != null
                    && episode.playlist.getCurrentIndex() == episode.trackIndex && item.isSameItem(episode.playlist.getCurrentItem())) {
                episode.updatePlayerState(PlayerState.valueOf(strState));

                if (PlayerState.valueOf(strState) == PlayerState.Playing) {
                    episode.updateGotoItem();
                }
            } else {
                episode.resetProgress();
                episode.updatePlayButtons(false);
                episode.stopTicker();
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");

            if (episode.isCurrentUrl(file)) {
                // Positions are milliseconds, the same unit as the seek bar's max that showTrack
                // sets.
                int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);

                SeekBar bar = episode.getSeekBar();
                if (bar != null) {
                    bar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                }

                // Stored per URL so that refreshProgress and updateProgress restore it when the
                // track is shown again.
                if (episode.cacheService != null) {
                    episode.cacheService.putInt(file, position);
                }
            }
        } else if (!"com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
                // Skips the redraw when the shown track already matches. A missing extra gives -1,
                // which is passed on to showTrack.
                if (trackIndex != episode.trackIndex) {
                    episode.showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                // The error label appears only while the audio service is bound.
                if (episode.audioService != null) {
                    episode.showStatus(CacheStatus.ERROR);
                }
            }
        }
    }
}
