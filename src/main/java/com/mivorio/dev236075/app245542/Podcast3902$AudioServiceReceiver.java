/*
 * Keeps the list activity's playback display in step with audio service broadcasts. Every
 * broadcast is dropped unless isPlayingPlaylist reports that the service holds a playlist matching
 * the activity's, so events about another playlist never touch this list. State changes redraw the
 * adapter, position changes move the seek bar and the current-time text, and errors replace the
 * status line.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast3902$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast3902 activity;

    public Podcast3902$AudioServiceReceiver(Podcast3902 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isPlayingPlaylist = activity.isPlayingPlaylist();
        if (isPlayingPlaylist) {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter ba = (BaseAdapter) activity.getListAdapter();
                if (ba != null) {
                    ba.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                // The activity clears seekBar in onStop, so position updates are skipped when no
                // bar is attached, and the time text is only updated together with the bar.
                if (activity.seekBar != null) {
                    // The same value feeds the bar's progress and formatTime, so both use the
                    // service's units; a missing extra gives 0.
                    int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);

                    // and the text display, if we have one
                    activity.setCurrentTimeText(Podcast3902.formatTime(position));
                }
            } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A null message leaves the status text as it was, while an empty one clears it.
                if (error != null) {
                    activity.setStatusText(error);
                }
            }
        }
    }
}
