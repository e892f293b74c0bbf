/*
 * Mirrors audio service broadcasts into the Podcast3933 activity's playback views. Every broadcast
 * is dropped unless isServiceOnPlaylist() holds, so events about some other playlist never touch
 * this screen. State changes redraw the list, position changes move the seek bar and the
 * elapsed-time label, and errors replace the track title with the message.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3933$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast3933 podcast;

    public Podcast3933$AudioServiceReceiver(Podcast3933 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked on each broadcast, because the service or its playlist can change between
        // broadcasts.
        if (podcast.isServiceOnPlaylist()) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is null after onStop; while it is null the whole position update is
                // skipped, including the time text.
                if (podcast.seekBar != null) {
                    // Defaults to 0, so a broadcast without SEEK_POSITION puts the bar and the
                    // label back at the start.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    podcast.seekBar.setProgress(seekPosition);
                    podcast.setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (message != null) {
                    // setTrackTitle also stores the text in statusText, so the error survives
                    // recreation through onSaveInstanceState.
                    podcast.setTrackTitle(message);
                }
            }
        }
    }
}
