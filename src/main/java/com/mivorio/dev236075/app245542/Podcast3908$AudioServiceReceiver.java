/*
 * Mirrors playback events from the audio service on the list screen, but only while that service
 * is playing this screen's playlist, as isPlayingPlaylist decides. A state change redraws the
 * rows. A position change moves the seek bar and the elapsed-time label. An error message replaces
 * the track title. Other actions in the filter that onStart registers, such as track changes and
 * now-playing text changes, reach no branch and have no effect.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivorio.dev236075.app245542.R;

public class Podcast3908$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3908 a;

    public Podcast3908$AudioServiceReceiver(Podcast3908 podcast) {
        super();
        a = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about any other playlist are ignored, so this screen never shows the progress
        // of another list.
        if (a.isPlayingPlaylist()) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED"
                    .equals(action)) {
                String playerState = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);

                // Change the screen to the paused or playing state
                BaseAdapter adapter = (BaseAdapter) a.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // Position updates are dropped while no seek bar is attached. The same progress
                // value is then formatted for the elapsed-time label.
                if (a.seekBar != null) {
                    int progress = intent
                            .getIntExtra(
                                    "com.mivorio.dev236075.app245542.extra.SEEK_POSITION",
                                    0);
                    a.seekBar.setProgress(progress);

                    String title = TimeFormatter.formatTime(progress);
                    // The label is looked up once and cached in the activity field, which
                    // setCurrentTimeText also uses.
                    if (a.currentTimeView == null) {
                        a.currentTimeView = (TextView) a
                                .findViewById(R.id.time_current);
                    }

                    if (a.currentTimeView != null) {
                        a.currentTimeView.setText(title);
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR"
                    .equals(action)) {
                String message = intent
                        .getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A null message leaves the title as it was. setTrackTitle also stores the text as
                // statusText, so onSaveInstanceState keeps it across a restart.
                if (message != null) {
                    a.setTrackTitle(message);
                }
            }
        }
    }
}
