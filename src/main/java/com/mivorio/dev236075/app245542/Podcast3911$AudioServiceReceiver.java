/*
 * Mirrors the audio service's playback broadcasts into the list activity, but only while the
 * service holds the activity's own playlist. State changes redraw the rows, position updates move
 * the seek bar and the time label, and an error message replaces the track title.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3911$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3911 activity;

    public Podcast3911$AudioServiceReceiver(Podcast3911 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String string = intent.getAction();
        // Checked before the action, so a service playing a different playlist cannot move this
        // screen's seek bar or title.
        if (activity.isPlayingHere()) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED"
                           .equals(string)) {
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter baseadapter
                    = ((BaseAdapter)
                       activity
                           .getListAdapter());
                if (baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(string)) {
                // seekBar is set to null in onStop, so position broadcasts after that are ignored.
                // A missing SEEK_POSITION extra sets the bar to 0.
                if (activity.seekBar != null) {
                    int i = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION",
                                               0);
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText(TimeFormatter.formatTime(i));
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED"
                           .equals(string)) {
                // nothing to update here
            } else if (!"com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(string)
                    && "com.mivorio.dev236075.app245542.broadcast.ERROR".equals(string)) {
                string = intent
                             .getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (string != null)
                    activity.setTrackTitle(string);
            }
        }
    }
}
