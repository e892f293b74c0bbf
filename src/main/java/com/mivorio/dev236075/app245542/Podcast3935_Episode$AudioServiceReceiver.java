/*
 * Follows AudioService broadcasts and mirrors them on the episode screen. State changes switch the
 * buttons, the progress timer and the status line. Position updates move the seek bar and store
 * the position in the cache service under the file's URL. Track changes re-render the activity at
 * the new index, and errors set the ERROR status while the service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3935_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3935_Episode これ;

    public Podcast3935_Episode$AudioServiceReceiver(Podcast3935_Episode episode) {
        super();
        this.これ = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getAction();
        int n = 0;
        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(str)) {
            str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
            // Reacts only to player type 2, when the reported item is the playlist's current item
            // and the playlist's current index is the shown track. Any other state change resets
            // the screen to a stopped look.
            if (playerType == 2 && this.これ.playlist != null && item != null
                    && this.これ.playlist.getCurrentIndex() == this.これ.currentTrack
                    && item.isSameAs(this.これ.playlist.getCurrentItem())) {
                // STATE must name a PlayerState constant. A missing or unknown value makes valueOf
                // throw, and this method does not catch it.
                PlayerState state = PlayerState.valueOf(str);
                this.これ.updateButtons(state == PlayerState.Playing);
                if (state == PlayerState.Playing) {
                    this.これ.updateSeekBar();
                    this.これ.startProgressTimer();
                    // While playing, resolveState prefers the cache service's recorded status for
                    // the file, such as STREAMING or DOWNLOADED. It falls back to PLAYING only
                    // when the cache reports NONE or is unbound.
                    this.これ.updateStatus(this.これ.resolveState(this.これ.getCurrentFile(), CacheStatus.PLAYING));
                } else if (state == PlayerState.Paused) {
                    this.これ.stopProgressTimer();
                    this.これ.updateStatus(CacheStatus.PAUSED);
                } else if (state == PlayerState.Stopped) {
                    this.これ.resetProgress();
                    this.これ.startProgressTimer();
                    // Stopped rewinds the shown position to 0:00 and shows the cached status, with
                    // STOPPED as the fallback. updateStatus renders STOPPED as empty text.
                    this.これ.updateStatus(this.これ.resolveState(this.これ.getCurrentFile(), CacheStatus.STOPPED));
                } else if (state == PlayerState.Preparing) {
                    this.これ.startProgressTimer();
                    if (this.これ.playlist != null) {
                        AudioItem currentItem = this.これ.playlist.getItem(this.これ.currentTrack);
                        if (currentItem != null && currentItem.isDownloadable()) {
                            // Buffering is shown only for a downloadable item that the cache does
                            // not yet hold, or when no cache service is bound to ask.
                            if (this.これ.cacheService == null || !this.これ.cacheService.isReady(currentItem.getUrl())) {
                                this.これ.setStatus(this.これ.getString(R.string.buffering));
                            }
                        }
                    }
                }

                // The goto-track menu item is re-checked only when the new state is Playing, after
                // the per-state work above.
                if (PlayerState.valueOf(str) == PlayerState.Playing) {
                    this.これ.updateGotoMenu();
                }
            } else {
                this.これ.resetProgress();
                this.これ.updateButtons(false);
                this.これ.startProgressTimer();
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(str)) {
            str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // isCurrentFile rejects a null or empty FILE extra and any other episode's URL, so
            // only the shown file's position moves the seek bar.
            if (this.これ.isCurrentFile(str)) {
                n = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                if (this.これ.getSeekBar() != null) {
                    this.これ.seekBar.setProgress(n);
                    this.これ.setCurrentTime(FormatUtils.formatPosition(n));
                }

                if (this.これ.cacheService != null) {
                    // The position is stored under the URL so that restoreSavedPosition and
                    // updateSeekBar can later put the seek bar back at this point.
                    this.これ.cacheService.putInt(str, n);
                }
            }
        } else {
            if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str)) {
                return;
            }

            if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(str)) {
                // A missing extra yields -1. showTrack runs only when the index differs from
                // currentTrack, and it ignores an index for which the playlist has no item.
                int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
                if (trackIndex != this.これ.currentTrack) {
                    this.これ.showTrack(trackIndex);
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(str) && this.これ.audioService != null) {
                this.これ.updateStatus(CacheStatus.ERROR);
            }
        }
    }
}
