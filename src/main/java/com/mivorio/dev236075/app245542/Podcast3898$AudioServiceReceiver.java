/*
 * Mirrors player service broadcasts into the owning activity's views, but only while the
 * activity's playlist is the one the service is playing. A state change redraws the list rows, a
 * position change moves the seek bar and the elapsed-time label, and an error replaces the track
 * title text.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3898$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast3898 activity;

    public Podcast3898$AudioServiceReceiver(Podcast3898 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once per broadcast. With no bound service or no playlist this is false, and
        // every action is then ignored.
        boolean isPlayingPlaylist = activity.isPlayingPlaylist();
        if (isPlayingPlaylist) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);

                // Request view update
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // Position updates are skipped until the seek bar exists. The position, 0 when
                    // missing, goes to the bar and, once formatted, to the elapsed-time label,
                    // which is looked up on first use and then cached on the activity.
                    int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    String positionText = TimeFormatter.format(position);
                    if (activity.timeCurrentView == null) {
                        activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.timeCurrentView != null) {
                        activity.timeCurrentView.setText(positionText);
                    }
                }

            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A null message leaves the title as it is.
                if (error != null) {
                    Podcast3898.showStatusText(activity, error);
                }
            }
        }
    }
}
