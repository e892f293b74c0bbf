/*
 * Mirrors audio service broadcasts into the activity's player controls, but only while the
 * activity's playlist is the one the service holds; otherwise each broadcast is dropped. A state
 * change redraws the list, a position change moves the seek bar and the current-time label, and an
 * error message replaces the track title text. Other actions in the activity's filter pass through
 * with no effect.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3937$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3937 activity;

    public Podcast3937$AudioServiceReceiver(Podcast3937 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Podcast3937 activity = this.activity;
        String action = intent.getAction();
        // Evaluated once per broadcast; a broadcast that arrives before the service connects or
        // the playlist loads finds this false and is skipped.
        final boolean isPlaylistPlaying = activity.isPlaylistPlaying();
        if (isPlaylistPlaying) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                // Redraw the list - might update indicator/listen button
                final String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);

                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                // The time label sits inside this check too, so with no seek bar neither is
                // updated.
                if (activity.progressBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(position);

                    // Update displayed current time, too
                    String currentTimeLabel = TimeFormatter.formatTime(position);
                    // Looked up once and cached on the activity so later position ticks skip
                    // findViewById.
                    if (activity.currentTimeView == null) {
                        activity.currentTimeView = (TextView) activity
                                .findViewById(R.id.time_current);
                    }
                    if (activity.currentTimeView != null) {
                        activity.currentTimeView.setText(currentTimeLabel);
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // A null message leaves the title untouched; an empty one blanks it.
                    Podcast3937.updateStatusText(activity, errorMessage);
                }
            }
        }
    }
}
