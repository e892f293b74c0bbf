/*
 * Applies the audio service's broadcasts to the Podcast3930 screen, but only while
 * isCurrentPlaylistActive() holds. That means the bound service is playing a playlist that
 * isSameAs the activity's; every other broadcast is ignored. State changes redraw the list,
 * position changes move the seek bar and the time label, and errors put their message where the
 * track title goes.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3930$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields are updated; it is set once by onStart when the receiver
     * is registered.
     */
    final Podcast3930 activity;

    public Podcast3930$AudioServiceReceiver(Podcast3930 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isCurrentPlaylistActive()) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int extra = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);

                // A state change only redraws the rows. A null adapter is skipped.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                    // Without a seek bar the position is ignored, and the time label is not
                    // updated either. onStop clears seekBar.
                    if (activity.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);

                        // The time view is looked up on demand and kept in currentTimeView. If the
                        // layout has no R.id.time_current, it stays null and the lookup is retried
                        // on the next broadcast.
                        if (activity.currentTimeView == null)
                            activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);

                        if (activity.currentTimeView != null)
                            activity.currentTimeView.setText(TimeFormatter.formatTime(position));
                    }
                } else {
                    if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                        String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                        // showTrackTitle also stores the text in statusText, so the error survives
                        // recreation through onSaveInstanceState.
                        if (message != null)
                            activity.showTrackTitle(message);
                    }
                }
            }
        }
    }
}
