/*
 * Turns audio service broadcasts into changes on the episode screen. A state change drives the
 * play/pause buttons, the elapsed-time ticker and the status line. A position change moves the
 * seek bar and stores the position per URL in the cache. A track change loads the new track, and
 * an error shows the ERROR status. A state change counts as this screen's only when all of these
 * hold: the player type is 2, the playlist's current index equals the episode's trackIndex, and
 * the broadcast item matches the playlist's current item. In every other case the controls are
 * reset to idle.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3894_Episode$AudioServiceReceiver extends BroadcastReceiver {
  public Podcast3894_Episode$AudioServiceReceiver(Podcast3894_Episode episode) {
    this.episode = episode;
  }

  /** The Podcast3894_Episode. */
  final Podcast3894_Episode episode;

  @Override
  public void onReceive(Context context, Intent intent) {
    String strName = intent.getAction();
    if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(strName)) {
      String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
      int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
      AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
      // The conditions short-circuit in order. The null checks on playlist and currentItem run
      // before the calls that dereference them.
      if (playerType != 2 ||
          episode.playlist == null ||
          currentItem == null ||
          episode.playlist.getCurrentIndex() != episode.trackIndex ||
          !(currentItem.isSameAs(episode.playlist.getCurrentItem()))) {
        // Someone else is playing, reset our controls
        episode.resetProgress();
        episode.updatePlayButtons(false);
        episode.showAnimation();
      } else {
        // Update player state
        PlayerState st = PlayerState.valueOf(state);
        // Only Playing shows the pause button. Preparing, Paused and Stopped all show the play
        // button.
        boolean isPlaying = st == PlayerState.Playing;
        episode.updatePlayButtons(isPlaying);

        // If we just started, update the seekbar.
        if (st == PlayerState.Playing) {
          episode.syncSeekBar();
          episode.showAnimation();
          episode.setStatusText(episode.statusFor(episode.getCurrentUrl(), CacheStatus.PLAYING));
        } else if (st == PlayerState.Paused) {
          // Paused is the one state that starts the ticker. The other states stop it through
          // showAnimation, which leaves the current time visible.
          episode.startAnimation();
          episode.setStatusText(CacheStatus.PAUSED);
        } else if (st == PlayerState.Stopped) {
          episode.resetProgress();
          episode.showAnimation();
          episode.setStatusText(episode.statusFor(episode.getCurrentUrl(), CacheStatus.STOPPED));
        } else if (st == PlayerState.Preparing) {
          episode.showAnimation();
          if (episode.playlist != null) {
            AudioItem itm = episode.playlist.getItem(episode.trackIndex);
            if (itm != null) {
              if (itm.isCacheable()) {
                // "Buffering" is shown only for a cacheable item that is not fully cached, or when
                // no cache service is bound.
                if (episode.audioCache == null || !episode.audioCache.isReady(itm.getUrl())) {
                  episode.setStatusMessage(episode.getString(R.string.buffering));
                }
              }
            }
          }
        }

        // The state string is parsed a second time here. The goto menu item is re-checked only
        // once playback has actually begun.
        if (PlayerState.valueOf(state) == PlayerState.Playing) {
          episode.updateGotoItem();
        }
      }
    } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(strName)) {
      String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
      // isCurrentFile rejects a null or empty file, so position updates with no file are dropped.
      if (episode.isCurrentFile(file)) {
        int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
        if (episode.getSeekBar() != null) {
          episode.seekBar.setProgress(position);
          String timeString = TimeFormatter.formatMillis(position);
          episode.setCurrentTime(timeString);
        }
        if (episode.audioCache != null) {
          // Storing the position per URL is what lets restoreProgress and syncSeekBar put the seek
          // bar back when this track is shown again.
          episode.audioCache.putInt(file, position);
        }
      }
    } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(strName)) {
      int index = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
      // The track is reloaded only when the index differs, so a broadcast for the track already
      // shown does not redraw it. A missing extra defaults to -1.
      if (index != episode.trackIndex) {
        episode.playTrack(index);
      }
    } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(strName)) {
      // The error status is shown only while the audio service is bound to this screen.
      if (episode.audioService != null) {
        // Show error
        episode.setStatusText(CacheStatus.ERROR);
      }
    }
  }
}
