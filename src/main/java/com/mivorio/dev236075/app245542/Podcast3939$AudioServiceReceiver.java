/*
 * Mirrors the audio service's broadcasts on the list screen, but only while the service is playing
 * the same playlist the screen shows; otherwise every broadcast is ignored. State changes redraw
 * the rows, position updates move the seek bar and the time label, and errors replace the status
 * text.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3939$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast3939 activity;

    public Podcast3939$AudioServiceReceiver(Podcast3939 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false while audioService or playlist is null, which also keeps the
        // field accesses below off null references.
        if(this.activity.isPlayingPlaylist()) {
            if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }else if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
                // progressSeekBar is null after onStop, and then position updates are dropped
                // entirely, including the time text.
                if(this.activity.progressSeekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    this.activity.progressSeekBar.setProgress(position);
                    String timeText = TimeFormatter.formatTime(position);
                    // The time label is looked up once and cached on the activity, the same way
                    // setCurrentTimeText does it.
                    if(this.activity.currentTimeView == null) {
                        this.activity.currentTimeView = (TextView)this.activity.findViewById(R.id.time_current);
                    }

                    if(this.activity.currentTimeView != null) {
                        this.activity.currentTimeView.setText(timeText);
                    }
                }
            }else if(!"com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)
                    && !"com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
                if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    if(errorMessage != null) {
                        this.activity.setStatusText(errorMessage);
                    }
                }
            }
        }
    }
}
