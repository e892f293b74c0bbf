/*
 * Passes playback broadcasts from the audio service to the owning Podcast3935 activity, but only
 * while isCurrentPlaylistPlaying holds, meaning the activity has a playlist and a service and the
 * service plays that same list. State changes redraw the list rows, position updates move the seek
 * bar and elapsed-time text, and errors replace the status line.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives {@link BroadcastReceiver} intents from the AudioService.
 */
public class Podcast3935$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast3935 podcast;

    public Podcast3935$AudioServiceReceiver(Podcast3935 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Only respond if it's our playlist
        if (podcast.isCurrentPlaylistPlaying()) {

            // Handle state changes
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            	String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            	int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);

                // Redraw the icon states
                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {

            	// onStop clears seekBar, so position updates are dropped until it is set again.
            	if (null != podcast.seekBar) {

                    // Update the playing position
            		int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    // One SEEK_POSITION value, 0 when missing, drives both: 90000 sets progress
                    // 90000 and is formatted by TimeFormatter for time_current.
                    podcast.seekBar.setProgress(position);

                    podcast.setCurrentTimeText(TimeFormatter.formatTime(position));
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A null message keeps the old status; an empty one still clears it.
                if (null != errorMessage) {
                    podcast.setStatusText(errorMessage);
                }
            }
        }
    }
}
