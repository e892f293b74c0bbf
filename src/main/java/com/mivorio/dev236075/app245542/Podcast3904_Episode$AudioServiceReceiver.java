/*
 * Applies audio service broadcasts to one episode screen. A player state change is applied only
 * when it comes from player type 2 and concerns the track this screen shows; in every other case
 * the screen is reset to 0:00 with the play button. Position updates move the seek bar and are
 * saved in the audio cache under the file's URL, which loadTrack later reads back. Track changes
 * reload the screen at the new index, and errors show the ERROR label while a service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3904_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3904_Episode episode;

    public Podcast3904_Episode$AudioServiceReceiver(Podcast3904_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            // A missing extra reads as 0, which fails the player type check and leads to the reset
            // branch.
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
            // The state applies only to this player type, when the playlist's current index is the
            // displayed track and the item matches the playlist's current item. Any other state
            // resets the screen to 0:00 with the play button.
            if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && currentItem.isSameAs(episode.playlist.getCurrentItem())) {
                // stateString must be an exact PlayerState name. A missing extra makes valueOf
                // throw.
                Podcast3904_Episode.onPlayerStateChanged(episode, PlayerState.valueOf(stateString));
                if (PlayerState.valueOf(stateString) == PlayerState.Playing) {
                    // Playing may now be a different track than the one shown, so the goto-track
                    // menu item is re-evaluated.
                    episode.updateGotoTrackItem();
                }
            }
            else {
                episode.resetProgress();
                Podcast3904_Episode.showPlayButton(episode);
                // startTicker does nothing until currentTimeView has been found by a
                // setCurrentTime call.
                episode.startTicker();
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // isCurrentTrack rejects null and empty names, so a broadcast without FILE is ignored.
            if (episode.isCurrentTrack(file)) {
                int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    // The position is in the seek bar's millisecond units. For example, 65000 is
                    // shown as the time for 65 seconds.
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(FormatHelper.formatTime(position));
                }
                if (episode.audioCache != null) {
                    // Storing the position per URL lets loadTrack and updateProgress restore it
                    // when this track is shown again.
                    episode.audioCache.putInt(file, position);
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Now-playing text is not shown on this screen
        }
         else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
             int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
             // The missing-extra default is -1. A broadcast for the index already shown causes no
             // reload.
             if (newTrackIndex != episode.trackIndex) {
                 Podcast3904_Episode.showTrack(episode, newTrackIndex);
             }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
            // The label is set only while this screen holds a bound service.
            if (episode.audioService != null) {
                Podcast3904_Episode.showCacheStatus(episode, CacheStatus.ERROR);
            }
        }
    }

}
