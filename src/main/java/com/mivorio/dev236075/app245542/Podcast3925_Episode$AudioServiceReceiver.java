/*
 * Turns broadcasts from the audio playback service into updates of the episode screen it was built
 * with. A state change is applied only when four things hold: the service reports player type 2, a
 * playlist exists, the playlist's current index equals the shown track, and the sent item is the
 * same as the playlist's current item. Any other state broadcast resets the seek bar and shows the
 * play button. Position broadcasts move the seek bar and store the position in the cache under the
 * track's URI. Track changes switch the shown episode, and errors set the error status only while
 * a service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3925_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast3925_Episode activity;
    
    public Podcast3925_Episode$AudioServiceReceiver(final Podcast3925_Episode activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            final int intExtra = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            final AudioItem audioItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
            // Any one failed condition sends the broadcast down the reset path: another player
            // type, no playlist, no item, another index, or an item that is not the same as the
            // playlist's current one.
            if (intExtra != 2 || this.activity.playlist == null || audioItem == null || this.activity.playlist.getCurrentIndex() != this.activity.currentTrack || !audioItem.isSameAs(this.activity.playlist.getCurrentItem())) {
                this.activity.resetProgress();
                this.activity.updateButtons(false);
                this.activity.showBuffering();
            }
            else {
                // PlayerState.valueOf throws for an unknown name and for a null STATE extra, so
                // the service must always send a valid state name here.
                final PlayerState valueOf = PlayerState.valueOf(stringExtra);
                this.activity.updateButtons(valueOf == PlayerState.Playing);
                if (valueOf == PlayerState.Playing) {
                    this.activity.updateSeekBar();
                    this.activity.showBuffering();
                    // While playing, a state stored in the cache, such as DOWNLOADED, is shown in
                    // preference. PLAYING appears only when the cache has no state (NONE) for the
                    // track.
                    this.activity.showStatus(this.activity.getCacheStatus(this.activity.getTrackUri(), CacheStatus.PLAYING));
                }
                else if (valueOf == PlayerState.Paused) {
                    this.activity.hideBuffering();
                    this.activity.showStatus(CacheStatus.PAUSED);
                }
                else if (valueOf == PlayerState.Stopped) {
                    this.activity.resetProgress();
                    this.activity.showBuffering();
                    this.activity.showStatus(this.activity.getCacheStatus(this.activity.getTrackUri(), CacheStatus.STOPPED));
                }
                else if (valueOf == PlayerState.Preparing) {
                    this.activity.showBuffering();
                    if (this.activity.playlist != null) {
                        final AudioItem item = this.activity.playlist.getItem(this.activity.currentTrack);
                        // The buffering message appears only for a remote item that is not fully
                        // in the cache. Local items, or items already cached, prepare without it.
                        if (item != null && item.isRemote() && (this.activity.audioCache == null || !this.activity.audioCache.isReady(item.getUri()))) {
                            this.activity.showStatusMessage(this.activity.getString(R.string.buffering));
                        }
                    }
                }
                // The state is parsed a second time here, and the goto-current-track item is
                // refreshed only for Playing.
                if (PlayerState.valueOf(stringExtra) == PlayerState.Playing) {
                    this.activity.updateGotoItem();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // Positions for any other file are ignored, including null or empty names.
            if (this.activity.isCurrentTrack(stringExtra2)) {
                final int intExtra2 = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                if (this.activity.getSeekBar() != null) {
                    this.activity.seekBar.setProgress(intExtra2);
                    this.activity.setCurrentTime(TimeFormatter.formatMillis(intExtra2));
                }
                if (this.activity.audioCache != null) {
                    // Stores the latest position in milliseconds under the track's URI, for
                    // example 65000. restoreProgress and playWithMode resume from this value.
                    this.activity.audioCache.putInt(stringExtra2, intExtra2);
                }
            }
        }
        else if (!"com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) && "com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            final int intExtra3 = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
            // An index equal to the shown track is skipped, so the same episode is not redrawn. A
            // missing extra arrives as -1.
            if (intExtra3 != this.activity.currentTrack) {
                this.activity.showTrack(intExtra3);
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action) && this.activity.audioService != null) {
            this.activity.showStatus(CacheStatus.ERROR);
        }
    }
}
