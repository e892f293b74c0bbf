/*
 * Mirrors audio-service broadcasts onto the episode screen: player state, playback position, track
 * changes and errors. A state change counts for this screen only when it comes from player type 2,
 * carries an item the same as the playlist's current item, and the playlist's current index equals
 * the shown track. Any other state change puts the screen into a stopped look. Position updates
 * move the seek bar and time text and store the position in the cache under the file name, which
 * is where restoreCachedProgress and updateProgress later read it. Track changes reload the screen
 * through showTrack.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3903_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and methods every branch reads and changes directly.
     */
    final Podcast3903_Episode episode;

    public Podcast3903_Episode$AudioServiceReceiver(Podcast3903_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            // The default of 0 never equals 2, so a broadcast without a player type falls to the
            // reset branch.
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
            // The order of the checks matters: playlist and currentItem are tested for null before
            // getCurrentIndex and isSameItem use them.
            if (playerType == 2 && episode.playlist != null && currentItem != null &&
                    episode.playlist.getCurrentIndex() == episode.currentTrackIndex &&
                    currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                // The state text is parsed only after the match. A null or unknown name makes
                // valueOf throw.
                PlayerState state = PlayerState.valueOf(stateText);
                episode.setPlayingButtons(state == PlayerState.Playing);

                if (state == PlayerState.Playing) {
                    episode.updateProgress();
                    episode.startProgressTicker();

                    // A stored cache state such as STREAMING wins over plain PLAYING. NONE, or an
                    // unbound cache that yields NONE, falls back to PLAYING.
                    CacheStatus status = episode.getStatusOrDefault(episode.getCurrentUri(), CacheStatus.PLAYING);
                    episode.showStatus(status);
                } else if (state == PlayerState.Paused) {
                    episode.stopProgressTicker();
                    episode.showStatus(CacheStatus.PAUSED);
                } else if (state == PlayerState.Stopped) {
                    // Stopped resets the bar to 0 and 0:00 but still starts the ticker, which is
                    // the same handling showTrack uses.
                    episode.resetProgress();
                    episode.startProgressTicker();

                    CacheStatus status = episode.getStatusOrDefault(episode.getCurrentUri(), CacheStatus.STOPPED);
                    episode.showStatus(status);
                } else if (state == PlayerState.Preparing) {
                    episode.startProgressTicker();
                    if (episode.playlist != null) {
                        AudioItem playItem = episode.playlist.getItem(episode.currentTrackIndex);
                        // Buffering text appears only for downloadable items that the cache does
                        // not report ready. With the cache unbound, cached stays false and
                        // buffering is shown.
                        if (playItem != null && playItem.isDownloadable()) {
                            boolean cached = false;
                            if (episode.audioCacheService != null) {
                                cached = episode.audioCacheService.isReady(playItem.getUrl());
                            }
                            if (!cached) {
                                episode.setStatusText(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }

                // Parses the state again so the goto menu item is refreshed only while playing.
                if (PlayerState.valueOf(stateText) == PlayerState.Playing) {
                    episode.updateGotoMenuItem();
                }
            } else {
                // Broadcasts from other players or for other tracks set the bar to 0 and show the
                // play button.
                episode.resetProgress();
                episode.setPlayingButtons(false);
                episode.startProgressTicker();
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // isCurrentTrack rejects null and empty names, so a broadcast without FILE changes
            // nothing.
            if (episode.isCurrentTrack(fileName)) {
                int progress = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                // getSeekBar fills the field if needed, so the direct field use on the next line
                // sees the same non-null bar.
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(progress);
                    episode.setCurrentTimeText(TimeFormatter.formatPosition(progress));
                }
                if (episode.audioCacheService != null) {
                    // Stored under the file name, which here equals the current URI, so showing
                    // this track again restores the position.
                    episode.audioCacheService.putInt(fileName, progress);
                }
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
            // A broadcast for the index already on screen is ignored, which avoids redrawing the
            // whole screen.
            if (trackIndex != episode.currentTrackIndex) {
                episode.showTrack(trackIndex);
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
            // The error status is shown only while the audio service is bound.
            if (episode.audioService != null) {
                episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
