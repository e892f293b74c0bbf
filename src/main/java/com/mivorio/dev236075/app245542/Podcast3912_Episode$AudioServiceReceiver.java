/*
 * Turns audio-player broadcasts into updates on the episode screen. STATE_CHANGED updates the
 * buttons, seek bar, ticker and status only when the broadcast comes from player type 2, the
 * episode's playlist has its current index at the episode's trackIndex, and the broadcast item
 * matches that playlist's current item; otherwise the screen is reset to a not-playing look.
 * POSITION_CHANGED moves the seek bar and stores the position per file in the cache service,
 * TRACK_CHANGED loads another track, and ERROR sets the error status.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3912_Episode$AudioServiceReceiver extends BroadcastReceiver {

        final Podcast3912_Episode episode;

        public Podcast3912_Episode$AudioServiceReceiver(Podcast3912_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String extra;
            String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                // 0 is the default when the extra is absent, which fails the player-type check
                // below and resets the screen.
                int playerTypeValue = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
                // Any mismatch means this episode is not what is playing, so the seek bar goes to
                // 0:00, the play button is shown and the ticker restarts.
                if (playerTypeValue != 2
                    || episode.playlist == null
                    || item == null
                    || episode.playlist.getCurrentIndex() != episode.trackIndex
                    || !item.isSameAs(episode.playlist.getCurrentItem())) {
                    episode.resetSeekBar();
                    episode.updatePlaybackButtons(false);
                    episode.startProgressTicker();
                } else {
                    // Reached only after the item and playlist checks pass. valueOf throws if
                    // state is null or is not a PlayerState name.
                    PlayerState playerState = PlayerState.valueOf(state);
                    episode.updatePlaybackButtons(playerState == PlayerState.Playing);
                    if (playerState == PlayerState.Playing) {
                        episode.updatePlayerUi();
                        episode.startProgressTicker();
                        // resolveDownloadState keeps a cache state other than NONE, e.g.
                        // DOWNLOADING, and falls back to PLAYING only when the cache knows nothing
                        // about the file.
                        episode.setStatusState(episode.resolveDownloadState(episode.getCurrentFile(), CacheStatus.PLAYING));
                    } else if (playerState == PlayerState.Paused) {
                        episode.stopProgressTicker();
                        episode.setStatusState(CacheStatus.PAUSED);
                    } else if (playerState == PlayerState.Stopped) {
                        episode.resetSeekBar();
                        episode.startProgressTicker();
                        episode.setStatusState(episode.resolveDownloadState(episode.getCurrentFile(), CacheStatus.STOPPED));
                    } else if (playerState == PlayerState.Preparing) {
                        episode.startProgressTicker();
                        if (episode.playlist != null) {
                            AudioItem playItem = episode.playlist.getItem(episode.trackIndex);
                            // Buffering is shown for a remote item unless the cache reports it
                            // ready; without a cache service the item counts as not ready.
                            if (playItem != null && playItem.isRemote() && (episode.cacheService == null || !episode.cacheService.isReady(playItem.getUri()))) {
                                episode.showStatus(episode.getString(R.string.buffering));
                            }
                        }
                    }
                    // The goto-current-track menu item is refreshed only for the Playing state.
                    if (PlayerState.valueOf(state) == PlayerState.Playing) {
                        episode.updateGotoItem();
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
                // isCurrentFile rejects null or empty FILE extras, so positions for other files
                // are ignored.
                if (episode.isCurrentFile(extra)) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    if (episode.getSeekBar() != null) {
                        episode.seekBar.setProgress(seekPosition);
                        episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                    }
                    if (episode.cacheService != null) {
                        // The position is stored per URI so restoreSeekPosition and updatePlayerUi
                        // can show it later, e.g. 90000 ms becomes the seek bar progress on the
                        // next load.
                        episode.cacheService.putInt(extra, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
                int track = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
                // Reloading happens only when the index differs from the one shown, so a repeated
                // broadcast for the same track redraws nothing.
                if (track != episode.trackIndex) {
                    episode.loadTrack(track);
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                // The error status is set only while the audio service is bound.
                if (episode.audioService != null) {
                    episode.setStatusState(CacheStatus.ERROR);
                }
            }
        }
    }
