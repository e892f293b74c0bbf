/*
 * Mirrors the audio service's broadcasts onto the activity's player views, but only while the
 * activity's playlist is the one the service holds. State changes redraw the list rows, position
 * updates move the seek bar and the elapsed-time label, and errors become the status text.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3916$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3916 activity;

    public Podcast3916$AudioServiceReceiver(Podcast3916 activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are ignored entirely, so a track from a different list
        // never moves this screen's controls.
        boolean isPlayingPlaylist = this.activity.isPlayingPlaylist();

        if (isPlayingPlaylist) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playMode = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                // Nothing is updated while the seek bar is null, as it is after onStop. The time
                // label is looked up on first use and cached in the activity.
                if (activity.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);

                    if (activity.timeCurrentView == null) {
                        activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.timeCurrentView != null) {
                        activity.timeCurrentView.setText(TimeFormatter.formatTime(pos));
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // setStatusText also stores the text, so it survives recreation through the saved
                // state.
                if (error != null) {
                    activity.setStatusText(error);
                }
            }
        }
    }
}
