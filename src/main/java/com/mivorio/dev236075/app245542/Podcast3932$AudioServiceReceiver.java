/*
 * Mirrors player-service broadcasts into the Podcast3932 activity's views, but only while
 * isPlayingPlaylist says the service plays the activity's own playlist; every broadcast is dropped
 * otherwise, including while the service is unbound. STATE_CHANGED redraws the list,
 * POSITION_CHANGED moves the seek bar and the current-time label, and ERROR replaces the track
 * title with its message. NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED change nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3932$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3932 podcast;

    public Podcast3932$AudioServiceReceiver(Podcast3932 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (podcast.isPlayingPlaylist()) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String state2 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop sets seekBar to null, so position broadcasts update neither the bar nor
                // the label until it is set again.
                if (podcast.seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);

                    podcast.seekBar.setProgress(seekPos);


                    // Looked up once and cached in the activity's field, which onStop leaves in
                    // place.
                    if (podcast.currentTimeView == null) {
                        podcast.currentTimeView = (TextView) podcast
                                .findViewById(R.id.time_current);
                    }

                    if (podcast.currentTimeView != null) {
                        // The same seek value drives the bar and TimeFormatter.format, so both
                        // must use the unit the service sends.
                        podcast.currentTimeView.setText(TimeFormatter.format(seekPos));
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if (!"com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");

                    if (errorMessage != null) {
                        // setTrackTitle also stores the text in statusText, which is saved with
                        // the instance state and shown again by onCreate.
                        podcast.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
