/*
 * Turns audio-service broadcasts into updates on the episode screen. STATE_CHANGED is applied in
 * full only when it comes from player type 2 and the service's item is the episode being shown;
 * otherwise the screen is reset to a stopped look. POSITION_CHANGED moves the seek bar and stores
 * the position in the cache service under the track URL, so a later visit can restore it.
 * TRACK_CHANGED switches the shown episode, and ERROR marks the status while the service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3930_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast3930_Episode activity;
  
	public Podcast3930_Episode$AudioServiceReceiver(Podcast3930_Episode activity) {
		this.activity = activity;
	}
	
  @Override
  public void onReceive(final Context context, final Intent intent) {
      
    final String action = intent.getAction();
    if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
      String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
      // parseState yields null for a missing or unknown state name, and such broadcasts are
      // dropped.
      final PlayerState playerState = parseState(state);
      if (playerState == null) {
        return;
      }
      // Defaulting to 0 makes a broadcast without PLAYER_TYPE fail the type-2 check below, so it
      // takes the reset branch.
      int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
      AudioItem audioItem = (AudioItem) intent
          .getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
      // Full handling needs the service's item to be the playlist's current item, and that index
      // to be the track on screen. While the user is looking at another episode, the screen is
      // reset to a stopped look instead.
      if (playerType == 2
          && activity.playlist != null
          && audioItem != null
          && activity.playlist.getCurrentIndex() == activity.currentTrack
          && audioItem.isSameAs(activity.playlist.getCurrentItem())) {
        activity.updatePlayPauseButtons(playerState == PlayerState.Playing);
        if (playerState == PlayerState.Playing) {
          activity.syncPlaybackUi();
          activity.startProgressTimer();
          // resolveStatus keeps a cached state such as DOWNLOADED. It uses PLAYING only when the
          // cache reports NONE or is unbound.
          activity.updateStatus(activity.resolveStatus(activity.getCurrentUrl(), CacheStatus.PLAYING));
        } else if (playerState == PlayerState.Paused) {
          activity.stopProgressTimer();
          activity.updateStatus(CacheStatus.PAUSED);
        } else if (playerState == PlayerState.Stopped) {
          // Stopped rewinds the display to 0:00 but still starts the ticker.
          activity.resetProgress();
          activity.startProgressTimer();
          activity.updateStatus(activity.resolveStatus(activity.getCurrentUrl(), CacheStatus.STOPPED));
        } else if (playerState == PlayerState.Preparing) {
          activity.startProgressTimer();
          if (activity.playlist != null) {
            AudioItem current = activity.playlist.getItem(activity.currentTrack);
            // Buffering is shown only for a downloadable item that the cache does not yet hold, or
            // when the cache service is unbound.
            if (current != null
                && current.isDownloadable()
                && (activity.cacheService == null || !activity.cacheService.isReady(current.getUrl()))) {
              activity.setStatusText(activity.getString(R.string.buffering));
            }
          }
        }
        if (playerState == PlayerState.Playing) {
          activity.updateGotoItem();
        }
      } else {
        activity.resetProgress();
        activity.updatePlayPauseButtons(false);
        activity.startProgressTimer();
      }
    } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
      final String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
      if (activity.isCurrentTrack(file)) {
        // The position goes onto the seek bar as is, on the scale that showTrack and
        // syncPlaybackUi set as its max. It is stored under the file URL, so
        // updateProgressFromCache can restore it later.
        final int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
        if (activity.getSeekBar() != null) {
          activity.seekBar.setProgress(seekPosition);
          activity.setCurrentTime(TimeFormatter.formatPosition(seekPosition));
        }
        if (activity.cacheService != null) {
          activity.cacheService.putInt(file, seekPosition);
        }
      }
    } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

    } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
      final int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
      // The index is -1 when the extra is missing. showTrack returns early if the playlist has no
      // item at that index.
      if (trackIndex != activity.currentTrack) {
        activity.showTrack(trackIndex);
      }
    } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
      if (activity.audioService != null) {
        activity.updateStatus(CacheStatus.ERROR);
      }
    }
  }

  /**
   * Returns null for a null or unrecognised name instead of letting valueOf throw.
   */
  private static PlayerState parseState(String state) {
    if (state == null) {
      return null;
    }
    try {
      return PlayerState.valueOf(state);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

}
