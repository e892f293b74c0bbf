/*
 * Applies player-service broadcasts to the Episode screen. A STATE_CHANGED broadcast is applied
 * only when it comes from the player type this screen starts and names the track currently shown.
 * In that case the play/pause buttons, the seek bar, the blinking timer and the status text follow
 * the reported PlayerState. Any other STATE_CHANGED broadcast resets the controls to a stopped
 * look. POSITION_CHANGED moves the seek bar and stores the position in the cache service, and
 * TRACK_CHANGED loads a different track into the screen.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3895_Episode$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast3895_Episode episode;

    public Podcast3895_Episode$AudioServiceReceiver(Podcast3895_Episode activity) {
        episode = activity;
    }

    // Called when the BroadcastReceiver gets an Intent it's registered to receive
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);

            AudioItem currentItem =
                (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");

            // All conditions must hold: player type 2 (the value the screen puts into its PLAY
            // intents), a playlist, the playlist's current index equal to the shown index, and the
            // broadcast item being the same item as the playlist's current one.
            if (playerType == 2 && episode.playlist != null
                && currentItem != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex
                && currentItem.isSameItem(episode.playlist.getCurrentItem())) {

                // The STATE extra must hold a PlayerState name; a missing or unknown name makes
                // Enum.valueOf throw, and the earlier checks do not test this extra.
                PlayerState playerstate = PlayerState.valueOf(state);
                episode.togglePlayButtons(playerstate == PlayerState.Playing);
                if (playerstate == PlayerState.Playing) {
                    episode.syncPlaybackState();
                    episode.startProgressTimer();
                    // resolveCacheStatus keeps any status the cache service holds for the URI and
                    // uses PLAYING only when that status is NONE. For example, an episode that is
                    // still DOWNLOADING keeps showing DOWNLOADING while it plays.
                    CacheStatus backup = episode.resolveCacheStatus(episode.getCurrentUri(), CacheStatus.PLAYING);
                    episode.showStatus(backup);
                } else if (playerstate == PlayerState.Paused) {
                    episode.showPausedState();
                    episode.showStatus(CacheStatus.PAUSED);
                } else if (playerstate == PlayerState.Stopped) {
                    episode.resetSeekBar();
                    episode.startProgressTimer();
                    CacheStatus backup = episode.resolveCacheStatus(episode.getCurrentUri(), CacheStatus.STOPPED);
                    episode.showStatus(backup);
                } else if (playerstate == PlayerState.Preparing) {
                    episode.startProgressTimer();
                    if (episode.playlist != null) {
                        AudioItem currentAudioItem = episode.playlist.getItem(episode.currentTrackIndex);
                        if (currentAudioItem != null && currentAudioItem.isRemote()) {
                            // "Buffering" is shown for a remote item only when it is not cached
                            // yet, or when there is no cache service to ask.
                            if (episode.cacheService == null || !episode.cacheService.isReady(currentAudioItem.getUri())) {
                                episode.showStatusText(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }
                // The goto menu item is re-evaluated only for the Playing state.
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    episode.updateGotoMenuItem();
                }
            } else {
                // When the state belongs to another track or player, the screen shows the play
                // button and resets the seek bar to 0:00.
                episode.resetSeekBar();
                episode.togglePlayButtons(false);
                episode.startProgressTimer();
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // isCurrentTrack rejects null and empty URIs, so a broadcast without a FILE extra is
            // ignored.
            if (episode.isCurrentTrack(uri)) {
                int seekPos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    // Positions are in milliseconds, the same unit loadTrack uses when it sets the
                    // seek bar's maximum to duration * 1000. For a 90 s episode the maximum is
                    // 90000, and a position of 45000 puts the thumb halfway.
                    episode.seekBar.setProgress(seekPos);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPos));
                }
                if (episode.cacheService != null) {
                    // Storing the position lets updateProgress and syncPlaybackState restore it
                    // later from the cache service.
                    episode.cacheService.setPosition(uri, seekPos);
                }
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Ignored on this screen
        } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
            // A missing extra gives -1, and that value is passed to loadTrack too unless the
            // screen already shows index -1.
            if (trackIndex != episode.currentTrackIndex) {
                episode.loadTrack(trackIndex);
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
            // The error status is shown only while the activity is bound to the player.
            if (episode.audioService != null) {
                episode.showStatus(CacheStatus.ERROR);
            }
        }
    }

} // class Podcast3895_Episode$AudioServiceReceiver
