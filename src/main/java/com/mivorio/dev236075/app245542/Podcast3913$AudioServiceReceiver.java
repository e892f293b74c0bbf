/*
 * Relays playback service broadcasts to the Podcast3913 activity, but only while the activity's
 * playlist matches the one the service holds, so events about another playlist are dropped. A
 * state change redraws the episode list. A position change moves the seek bar and the elapsed-time
 * label. An error message replaces the track title text. The activity registers this receiver in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3913$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3913 podcast;

    public Podcast3913$AudioServiceReceiver(Podcast3913 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getAction();
        // isCurrentPlaylistActive needs a bound service, a non-null playlist and a playlist match;
        // if any of these is missing, every action is ignored.
        if (this.podcast.isCurrentPlaylistActive()) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(str)) {
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                intent
                        .getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                // Each row draws its play state from the playlist, so a state change only has to
                // make the adapter redraw.
                BaseAdapter localBaseAdapter = (BaseAdapter) this.podcast.getListAdapter();
                if (localBaseAdapter != null) {
                    localBaseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED"
                    .equals(str)) {
                // onStop sets seekBar to null, so a position broadcast that arrives after that
                // skips the UI update.
                if (this.podcast.seekBar != null) {
                    // A missing SEEK_POSITION extra counts as 0. The same value sets the bar's
                    // progress and, after passing through TimeFormatter via formatTime, the
                    // current-time label.
                    int m = intent
                            .getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION",
                                    0);
                    this.podcast.seekBar.setProgress(m);
                    Podcast3913.setCurrentTimeText(this.podcast, Podcast3913.formatTime(m));
                } else {
                    Podcast3913.isSeekBarEnabled();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(str)) {
                Podcast3913.isNowPlayingTextEnabled();
            } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(str)) {
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(str)) {
                // A null message is skipped. A non-null one goes through setTrackTitle, which also
                // stores it in statusText, so it survives activity recreation through the saved
                // instance state.
                String localObject = intent
                        .getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (localObject != null)
                    Podcast3913.showStatusText(this.podcast, localObject);
            }
        }
    }
}
