/*
 * Mirrors audio service broadcasts into the activity's views, but only while the service holds the
 * same playlist the activity shows; broadcasts arriving at any other time are dropped. State
 * changes redraw the list, position changes move the seek bar and the current-time label, and
 * errors replace the title text. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast3938$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views and fields this receiver updates.
     */
    final Podcast3938 podcast;

	public Podcast3938$AudioServiceReceiver(Podcast3938 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();
		// Checked for every broadcast: with no bound service, no playlist, or a service playing
		// another playlist, nothing below runs.
		if ( this.podcast.isPlaylistTrackPlaying() )
		{
			if ( "com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals( action ) )
			{
				String state = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.STATE" );
				int playerType = intent.getIntExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0 );
				BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
				if ( adapter != null )
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ( "com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals( action ) )
			{
				// Position updates are dropped while seekBar is null; onStop clears it.
				if ( this.podcast.seekBar != null )
				{
					int position = intent.getIntExtra( "com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0 );
					this.podcast.seekBar.setProgress( position );
					String time = TimeFormatter.formatTime( position );
					// The label is looked up lazily and cached in the activity, so a null
					// reference is repaired on the next update.
					if ( this.podcast.currentTimeText == null )
					{
						this.podcast.currentTimeText = (TextView)this.podcast.findViewById( R.id.time_current );
					}
					if ( this.podcast.currentTimeText != null )
					{
						this.podcast.currentTimeText.setText( time );
					}
				}
			}
			else if ( "com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
			{
			}
			else if ( "com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals( action ) )
			{
			}
			else if ( "com.mivorio.dev236075.app245542.broadcast.ERROR".equals( action ) )
			{
				String errorMessage = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE" );
				if ( errorMessage != null )
				{
					// setTitleText also keeps the message in statusText, so it is restored after
					// the activity is recreated.
					this.podcast.setTitleText( errorMessage );
				}
			}
		}
	}
}
