/*
 * Passes audio service broadcasts on to the activity's list, seek bar and title line, but only
 * while the activity's playlist is compatible with the service's. A state change redraws the rows,
 * a position change moves the seek bar and sets the elapsed-time label, and an error replaces the
 * title text. Any other action that reaches it is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3900$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3900 podcast;

    public Podcast3900$AudioServiceReceiver(Podcast3900 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts from a service that is playing some other playlist are dropped whole, so this
        // screen never shows another list's progress or errors.
        if (podcast.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are skipped while progressBar is null, which onStop sets. In
                // that case the time label is not updated either.
                if (podcast.progressBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    podcast.progressBar.setProgress(pos);
                    String time = TimeFormatter.format(pos);
                    // The time label is looked up on first use and cached on the activity. If the
                    // view is missing, the text is left as it was.
                    if (podcast.currentTimeView == null) {
                        podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
                    }
                    if (podcast.currentTimeView != null) {
                        podcast.currentTimeView.setText(time);
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (error != null) {
                    // Error text goes to the title line through the activity's static relay, which
                    // also records it for instance state.
                    Podcast3900.showStatusText(podcast, error);
                }
            }
        }
    }
}
