/*
 * Mirrors AudioService broadcasts onto the Podcast3936 screen, but only while that service is
 * playing this screen's playlist. onStart registers it for STATE_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR, and onStop unregisters it.
 * State changes redraw the list rows, position changes move the seek bar and the current-time
 * text, and errors go to the status line through setStatusText.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3936$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3936 activity;

    public Podcast3936$AudioServiceReceiver(Podcast3936 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts about another playlist are dropped, so a service playing a different list
        // never moves this screen's seek bar or redraws its rows.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                // Nothing is updated without a seek bar, and that includes the time text;
                // SEEK_POSITION defaults to 0.
                if (this.activity.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(pos);
                    String timeString = TimeFormatter.format(pos);
                    // The time view is looked up once and then cached in the activity field.
                    if (this.activity.timeCurrentView == null) {
                        this.activity.timeCurrentView = (TextView) this.activity.findViewById(R.id.time_current);
                    }
                    if (this.activity.timeCurrentView != null) {
                        this.activity.timeCurrentView.setText(timeString);
                    }
                }
            } else if (!"com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)
                    && !"com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                // Of the text, track and error actions, only ERROR updates the screen; a null
                // message leaves the status text alone.
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setStatusText(errorMessage);
                }
            }
        }
    }
}
