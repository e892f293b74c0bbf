/*
 * Mirrors AudioService broadcasts onto the Podcast3920 list screen, but only while the activity's
 * playlist matches the one the service holds, so updates for another playlist are dropped. State
 * changes redraw the list, position updates move the seek bar and the current-time label, and
 * errors replace the track title text.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3920$AudioServiceReceiver
 extends BroadcastReceiver {
    final Podcast3920 activity;

    public Podcast3920$AudioServiceReceiver(Podcast3920 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaylistActive also requires a bound service, so every broadcast is ignored until the
        // activity has a connection.
        if (this.activity.isPlaylistActive()) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is set up outside this receiver and cleared in onStop; while it is
                // null the time label is not updated either. SEEK_POSITION (0 when missing) is
                // used unchanged both as the bar's progress and as the input to
                // TimeFormatter.formatTime.
                if (this.activity.seekBar != null) {
                    int seconds = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seconds);
                    // The label view is looked up once and then cached on the activity for later
                    // broadcasts.
                    if (this.activity.currentTimeView == null) {
                        this.activity.currentTimeView = (TextView) this.activity.findViewById(R.id.time_current);
                    }
                    if (this.activity.currentTimeView != null) {
                        this.activity.currentTimeView.setText(TimeFormatter.formatTime(seconds));
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to update in the list view
            } else if (!"com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        // setTrackTitle also stores the text in statusText, so the error message
                        // survives recreation through onSaveInstanceState.
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
