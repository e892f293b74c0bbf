/*
 * Relays playback broadcasts from the audio service to the podcast list activity, but only while
 * that activity's playlist is the one the service holds. State changes redraw the list rows,
 * position updates move the seek bar and the elapsed-time label together, and errors replace the
 * status text in the title view. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3934$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and playlist the handler reads and updates.
     */
    final Podcast3934 activity;

    public Podcast3934$AudioServiceReceiver(Podcast3934 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before any action: a broadcast about a different playlist must not move this
        // activity's seek bar or overwrite its status text.
        boolean isPlaylistPlaying = this.activity.isPlaylistPlaying();

        if (!isPlaylistPlaying) {
            // Ignore this message - it came from playing a different list
        } else if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            // The rows are redrawn so they reflect the new player state reported by the service.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            // The seek bar is null after onStop clears it; the whole position update, time label
            // included, is then skipped.
            if (this.activity.seekBar != null) {
                int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(seekPosition);
                // The same position value drives both the bar and the formatted text, so the two
                // stay in step.
                String timeText = TimeFormatter.format(seekPosition);
                // The time view is looked up lazily and kept in the activity field; findViewById
                // can still return null, hence the second check.
                if (this.activity.currentTimeView == null) {
                    this.activity.currentTimeView = (TextView) this.activity.findViewById(R.id.time_current);
                }
                if (this.activity.currentTimeView != null) {
                    this.activity.currentTimeView.setText(timeText);
                }
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
            // Errors go to the status text, which onSaveInstanceState keeps across recreation.
            String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                this.activity.setStatusText(errorMessage);
            }
        }
    }
}
