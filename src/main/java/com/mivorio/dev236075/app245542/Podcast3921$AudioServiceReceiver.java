/*
 * Applies audio service broadcasts to the Podcast3921 activity's screen, but only while
 * isPlaylistActive finds the bound service holding a playlist with the same source as the
 * activity's. State changes redraw the list, position changes move the seek bar and time text, and
 * error texts replace the track title. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** A receiver for interacting with the audio service. */
public class Podcast3921$AudioServiceReceiver extends BroadcastReceiver
{
	
	public Podcast3921$AudioServiceReceiver(Podcast3921 podcast)
	{
		super();
		this.podcast = podcast;
	}

	final Podcast3921 podcast;

	@Override
    public void onReceive(Context context, Intent intent)
    {
        // Get the action
        String action = intent.getAction();
        // Only react while the service plays this playlist
        boolean synced = podcast.isPlaylistActive();
        // Broadcasts that arrive while no service is bound, or while the service plays another
        // playlist, are dropped so they cannot change this list.
        if(!synced)
        {
            return;
        }
        if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
        {
            String state =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            int playerType =
                intent.getIntExtra(
                    "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
                    0);
            // Update the list
            BaseAdapter adapter =
                    (BaseAdapter)podcast.getListAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        else if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
        {
            // Without a seek bar the position extra is not read at all; updateProgress is called
            // instead.
            if(podcast.seekBar != null)
            {
                int position =
                    intent.getIntExtra(
                        "com.mivorio.dev236075.app245542.extra.SEEK_POSITION",
                        0);
                // One position value drives both the bar and, formatted by formatTime, the time
                // text, so the two always show the same moment.
                podcast.seekBar.setProgress(position);
                // Set the time
                Podcast3921.showCurrentTime(podcast, Podcast3921.formatTime(position));
            }
            else
            {
                Podcast3921.updateProgress();
            }
        }
        else if("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            Podcast3921.updateNowPlaying();
        }
        else if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
        {
            String errorText =
                intent.getStringExtra(
                        "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            // A null error text is ignored, but an empty one still replaces the title with an
            // empty string.
            if(errorText != null)
            {
                Podcast3921.showTrackTitle(podcast, errorText);
            }
        }
    }
}
