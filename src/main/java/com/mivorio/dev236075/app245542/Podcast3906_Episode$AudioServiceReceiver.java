/*
 * Keeps the episode screen's play/pause buttons, seek bar, time text and status in step with
 * broadcasts from the audio service. STATE_CHANGED is applied only when it comes from player type
 * 2 and describes the item the screen shows; otherwise the screen falls back to a reset,
 * not-playing look. POSITION_CHANGED moves the seek bar and stores the position in the cache under
 * the file URL. TRACK_CHANGED switches the displayed track.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3906_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity updated by every branch; set once in the constructor.
     */
    final Podcast3906_Episode episode;

    public Podcast3906_Episode$AudioServiceReceiver(Podcast3906_Episode podcast3906_Episode) {
        super();
        episode = podcast3906_Episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PlayerState playerState;
        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            String stateValue = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            // Another player type means this screen is not the source of playback, so progress is
            // reset and the play button is shown.
            if (playerType != 2) {
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.showTimeCounter();
                return;
            }
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
            // All conditions must hold to apply the state: a playlist exists, a current item was
            // sent, the playlist's current index equals the shown track, and the sent item is the
            // same as the playlist's current item.
            if (episode.playlist == null || currentItem == null || episode.playlist.getCurrentIndex() != episode.currentTrackIndex || !currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.showTimeCounter();
                return;
            }
            // STATE must name a PlayerState constant; Enum.valueOf throws IllegalArgumentException
            // for other text and NullPointerException for a missing extra.
            playerState = PlayerState.valueOf(stateValue);
            episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
            if (playerState == PlayerState.Playing) {
                episode.startProgressUpdates();
                episode.showTimeCounter();
                // resolveStatus keeps a cache state such as DOWNLOADED when there is one and falls
                // back to PLAYING only when the cache reports NONE or is unbound.
                episode.updateStatusText(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.PLAYING));
            } else if (playerState == PlayerState.Paused) {
                episode.pauseProgressUpdates();
                episode.updateStatusText(CacheStatus.PAUSED);
            } else if (playerState == PlayerState.Stopped) {
                episode.resetProgress();
                episode.showTimeCounter();
                episode.updateStatusText(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.STOPPED));
            } else if (playerState == PlayerState.Preparing) {
                episode.showTimeCounter();
                AudioItem podcast;
                // The buffering text replaces the status only for a remote item whose file the
                // cache does not report as ready, or when the cache is unbound.
                if (episode.playlist != null && (podcast = episode.playlist.getItem(episode.currentTrackIndex)) != null && podcast.isRemote() && (episode.cacheService == null || !episode.cacheService.isReady(podcast.getUrl()))) {
                    String statusText = episode.getString(R.string.buffering);
                    episode.setStatusText(statusText);
                }
            }
            if (playerState == PlayerState.Playing) {
                episode.updateGotoItem();
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        } else {
            if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                String fileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
                // isCurrentFile rejects null or empty URLs, so position events with no file or
                // another file are dropped.
                if (episode.isCurrentFile(fileUrl)) {
                    int currentPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    if (episode.getSeekBar() != null) {
                        episode.seekBar.setProgress(currentPosition);
                        episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                    }
                    if (episode.cacheService != null) {
                        // Stored positions are what restoreProgress and startProgressUpdates show
                        // later for this URL.
                        episode.cacheService.putInt(fileUrl, currentPosition);
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
                // A broadcast for the track already shown is skipped so the screen is not rebuilt.
                if (trackIndex != episode.currentTrackIndex) {
                    episode.showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action) && episode.audioService != null) {
                episode.updateStatusText(CacheStatus.ERROR);
            }
        }
    }
}
