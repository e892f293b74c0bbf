/*
 * Keeps the episode's play controls, seek bar and status line in step with AudioService
 * broadcasts. STATE_CHANGED updates buttons, ticker and status only when the service reports
 * player type 2 and the episode shows the playlist's current track. Any other state change resets
 * the seek bar and shows the play button. POSITION_CHANGED moves the seek bar and stores the
 * position in the cache service. TRACK_CHANGED loads the service's track into the episode, and
 * ERROR shows the error status.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3929_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3929_Episode episode;

    public Podcast3929_Episode$AudioServiceReceiver(Podcast3929_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            // Set the UI for play or paused state
            String playerStatus = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            // A missing PLAYER_TYPE gives 0, which never passes the type-2 check below.
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");

            // Only a state change of this player's current track updates the controls
            if (playerType == 2 && episode.playlist != null && currentItem != null
                    && episode.playlist.getCurrentIndex() == episode.currentTrack
                    && currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                // A missing STATE extra makes valueOf throw NullPointerException; a name that is
                // not a PlayerState throws IllegalArgumentException.
                PlayerState state = PlayerState.valueOf(playerStatus);

                // True only for Playing. updatePlayPauseButtons then hides play, shows pause and
                // routes taps to the play click listener.
                boolean playVisible = state == PlayerState.Playing;
                episode.updatePlayPauseButtons(playVisible);

                if (state == PlayerState.Playing) {
                    episode.refreshPlaybackUi();
                    episode.startProgressTicker();
                    // resolveCacheState keeps a stored cache state such as DOWNLOADED. It falls
                    // back to PLAYING only when the cache reports NONE or is not bound.
                    episode.showCacheStatus(episode.resolveCacheState(episode.getCurrentUrl(), CacheStatus.PLAYING));
                }
                else if (state == PlayerState.Paused) {
                    episode.pauseProgressTicker();
                    episode.showCacheStatus(CacheStatus.PAUSED);
                }
                else if (state == PlayerState.Stopped) {
                    episode.resetSeekBar();
                    episode.startProgressTicker();
                    episode.showCacheStatus(episode.resolveCacheState(episode.getCurrentUrl(), CacheStatus.STOPPED));
                }
                else if (state == PlayerState.Preparing) {
                    episode.startProgressTicker();
                    if (episode.playlist != null) {
                        AudioItem audioItem = episode.playlist.getItem(episode.currentTrack);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            // Buffering is shown for a downloadable item only when no cache
                            // service is bound or its file is not ready yet.
                            if (episode.audioCacheService == null || !episode.audioCacheService.isReady(audioItem.getUrl())) {
                                episode.showStatusText(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }

                // The goto menu item is refreshed only when the new state is Playing.
                if (PlayerState.valueOf(playerStatus) == PlayerState.Playing) {
                    episode.updateGotoMenuItem();
                }
            }
            else {
                // A state change for another player or track returns the controls to idle:
                // position zero, time 0:00 and the play button visible.
                episode.resetSeekBar();
                episode.updatePlayPauseButtons(false);
                episode.startProgressTicker();
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // isCurrentTrack is false for a null or empty FILE, so such broadcasts change nothing.
            if (episode.isCurrentTrack(file)) {
                int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);

                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTime(TimeFormatter.formatTime(seekPosition));
                }

                if (episode.audioCacheService != null) {
                    // Each position is stored under the file URL. loadTrack and refreshPlaybackUi
                    // read it back through refreshSeekPosition or getInt when the track is shown
                    // again.
                    episode.audioCacheService.putInt(file, seekPosition);
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Now playing text changes are ignored here
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            // If playlist is playing, reload current track to update UI
            final int currentServiceTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);

            // Only a different index triggers a reload. A missing TRACK_INDEX gives -1, and
            // loadTrack returns early whenever the playlist has no item at the index.
            if (currentServiceTrackIndex != episode.currentTrack) {
                episode.loadTrack(currentServiceTrackIndex);
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
            // The ERROR status is shown only while the audio service is bound.
            if (episode.audioService != null) {
                episode.showCacheStatus(CacheStatus.ERROR);
            }
        }
    }
}
