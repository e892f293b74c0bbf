/*
 * Applies player broadcasts to the Podcast3910 screen. A state change redraws the rows so their
 * play marks follow the service, a position change moves the seek bar and the elapsed-time label,
 * and an error goes to setTrackTitle. The now-playing text and track change actions arrive here
 * but cause no change. The seekBar and currentTimeView fields it touches belong to the activity,
 * and onStop clears seekBar.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Handles player broadcasts. All of them are ignored unless the service is playing this activity's
 * playlist.
 */
class Podcast3910$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast3910 activity;

    public Podcast3910$AudioServiceReceiver(Podcast3910 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // The check runs once for each broadcast, so a service playing another playlist never
        // moves this screen's seek bar, rows or title.
        if (activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is dropped in onStop, so position updates are skipped when it is
                // absent.
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra gives 0, which moves the bar to its start. The
                    // same number is used for both the bar and TimeFormatter.formatTime.
                    int seekTo = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekTo);
                    // The label is looked up only while the cached reference is null, and is then
                    // kept on the activity for later broadcasts.
                    if (activity.currentTimeView == null) {
                        activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
                    }
                    if (activity.currentTimeView != null) {
                        activity.currentTimeView.setText(TimeFormatter.formatTime(seekTo));
                    }
                }
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (message != null) {
                    // Errors replace the track title and are kept in statusText.
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
