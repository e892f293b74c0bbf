/*
 * Updates the list screen from audio service broadcasts, but only while isPlaylistActive reports
 * that the service holds this screen's playlist. Events for any other playlist, and events that
 * arrive before the service is connected, are dropped. State changes redraw the rows, position
 * changes move the seek bar and the current-time label, and errors replace the track title text.
 * The text-changed and track-changed actions are accepted but change nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3899$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast3899 activity;

    public Podcast3899$AudioServiceReceiver(final Podcast3899 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Podcast3899 activity = this.activity;
        final String action = intent.getAction();
        // isPlaylistActive is also false while audioService is null, so broadcasts received before
        // the connection is set are lost rather than queued.
        if (activity.isPlaylistActive())
        {
            if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
            {
                final String state =
                    intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (null != adapter)
                {
                    // Redrawing lets each row re-read its play state from the playlist and the
                    // service.
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
            {
                // With no seek bar the whole branch is skipped, including the time label.
                if (null != activity.seekBar)
                {
                    final int seekPosition =
                        intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);

                    final String positionText = TimeFormatter.formatTime(seekPosition);
                    if (null == activity.timeCurrentView)
                    {
                        // The label is looked up once and cached on the activity, in the same
                        // field that access$5400 uses.
                        activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
                    }

                    if (null != activity.timeCurrentView)
                    {
                        activity.timeCurrentView.setText(positionText);
                    }
                }
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Nothing on this screen shows the now playing text.
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
            {
                // Track changes need no update here.
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
            {
                final String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (null != error)
                {
                    // setTrackTitle also stores the text in statusText, which is saved with the
                    // instance state, so the error survives recreation.
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
