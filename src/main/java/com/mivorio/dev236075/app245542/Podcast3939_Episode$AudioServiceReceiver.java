/*
 * Mirrors AudioService broadcasts on the episode screen. A state change is applied only when it
 * comes from player type 2 and concerns the exact track shown. Otherwise the screen drops back to
 * a reset, non-playing display with the ticker running. Position updates move the seek bar and
 * time text, then store the position in the cache service under the track URL, where
 * refreshPosition and updateProgressDisplay read it later. Track changes redraw the screen through
 * onTrackChanged, and errors show the ERROR status while AudioService is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3939_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3939_Episode episode;

    public Podcast3939_Episode$AudioServiceReceiver(Podcast3939_Episode episode) {
        this.episode = episode;
    }

    // -------------------------------------------------------
    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();

        if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            // Handle playback state changed
            String stateStr = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            // A missing player type reads as 0, which fails the type-2 check below.
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");

            // Each check below can clear the flag. The track counts as the same only if the player
            // type is 2, the playlist's current index equals the shown track, and the broadcast
            // item matches the playlist's current item.
            boolean sameTrack = true;
            if(playerType != 2) {
                // Different player type
                sameTrack = false;
            } else if(episode.playlist == null || currentItem == null) {
                // No playlist defined or no current item
                sameTrack = false;
            } else if(episode.playlist.getCurrentIndex() != episode.currentTrack) {
                // Track index don't match
                sameTrack = false;
            } else if(!currentItem.matches(episode.playlist.getCurrentItem())) {
                // Current items don't match
                sameTrack = false;
            }

            if(sameTrack) {
                // stateStr must be the name of a PlayerState constant. valueOf throws for a
                // missing or unknown name.
                episode.onPlayerStateChanged(PlayerState.valueOf(stateStr));

                if(PlayerState.valueOf(stateStr) == PlayerState.Playing) {
                    // Playback starting can change whether the "go to current track" menu item
                    // should be visible.
                    episode.updateGotoItem();
                }
            } else {
                // For another player or another track, the shown track is displayed from zero with
                // the play button, and the ticker is started.
                episode.resetProgress();
                episode.setPlayButtonsVisibleFalse();
                episode.startProgressTicker();
            }
        } else if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // isCurrentTrack returns false for a null or empty file, so only positions of the
            // shown track are applied.
            if(episode.isCurrentTrack(fromUri)) {
                // Positions are in milliseconds. This matches formatMillis and the seek bar
                // maximum, which showTrack sets to the duration in seconds times 1000.
                int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);

                // Update seek bar display
                if(episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(seekPosition);

                    String prgStr = TimeFormatter.formatMillis(seekPosition);
                    episode.setCurrentTime(prgStr);
                }

                // Update position in cache manager
                if(episode.cacheService != null) {
                    // Stored under the track URL. refreshPosition and updateProgressDisplay read
                    // this same key when nothing is playing, so the seek bar shows this position
                    // when the track is displayed again.
                    episode.cacheService.putInt(fromUri, seekPosition);
                }
            }
        } else if("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Nothing to update
        } else if("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing extra gives -1. That differs from any shown index, so it is passed on, and
            // showTrack does nothing if the playlist returns no item for it.
            int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
            if(newTrackIndex != episode.currentTrack) {
                episode.onTrackChanged(newTrackIndex);
            }
        } else if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
            // The error status is shown only while AudioService is bound.
            if(episode.audioService != null) {
                episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
