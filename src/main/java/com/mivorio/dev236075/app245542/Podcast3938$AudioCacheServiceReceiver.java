/*
 * Reacts to audio cache broadcasts for the Podcast3938 activity it holds; the activity registers
 * it in onStart and unregisters it in onStop. Status changes and the load of the cache's data file
 * redraw the list. A finished or already cached download of a playlist track that carries the
 * autoplay flag pushes the playlist into the audio service and asks it to play that track.
 * Deletion of a playlist track and cache errors are shown as toasts. It reads and writes the
 * activity's package-visible fields (playlist, audioService, cacheSyncTask) directly.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3938$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose fields this receiver reads and replaces; it is fixed at construction.
     */
    final Podcast3938 podcast;

	public Podcast3938$AudioCacheServiceReceiver(Podcast3938 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals( action ) )
		{
			// Rows are only redrawn, not rebuilt. The cast assumes the PlaylistAdapter set by
			// refreshList, and a null adapter means the list has not been built yet.
			BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
			if ( adapter != null )
			{
				adapter.notifyDataSetChanged();
			}
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals( action ) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals( action ) )
		{
			String uri = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			// A missing or empty source URI is ignored, so a download broadcast without FROM_URI
			// never starts playback.
			if ( uri != null && uri.length() > 0 )
			{
				// The index stays -1 when there is no playlist, and indexOfUri also yields -1 for
				// a URI the playlist does not hold; either way the autoplay step below is skipped.
				int index = -1;
				if ( this.podcast.playlist != null )
				{
					index = this.podcast.playlist.indexOfUri( uri );
				}
				// AUTOPLAY defaults to false, so only downloads requested with the flag set (the
				// activity's download-and-play action) start playback.
				if ( index != -1 && intent.getBooleanExtra( "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false ) )
				{
					// The service gets the playlist before the play intent, so TRACK_INDEX refers
					// to this playlist. If the service is not bound yet, the intent below is still
					// sent.
					if ( this.podcast.audioService != null )
					{
						this.podcast.audioService.setPlaylist( this.podcast.playlist );
						this.podcast.audioService.syncPlaylist();
						this.podcast.audioService.setAutoPlay( true );
					}
					
					Intent startIntent = new Intent( "com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.podcast, AudioService.class );
					startIntent.putExtra( "com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index );
					startIntent.putExtra( "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2 );
					this.podcast.startService( startIntent );

					// Binds to the service if the activity is neither bound nor binding, so
					// audioService becomes available for later broadcasts.
					this.podcast.startAudioService();
				}
			}
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals( action ) )
		{
			String uri = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( uri != null && uri.length() > 0 )
			{
				if ( this.podcast.playlist != null )
				{
					int index = this.podcast.playlist.indexOfUri( uri );
					// The toast is shown only when the deleted file belongs to the displayed
					// playlist.
					if ( index != -1 )
					{
						Toast.makeText( this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG ).show();
					}
				}
			}
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals( action ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FILENAME" );
			if ( filename != null )
			{
				// Only the cache's own data file triggers a rescan; the new task replaces the one
				// in cacheSyncTask, which onStop cancels.
				if ( filename.equals( "Podcast3938_cache.dat" ) )
				{
			        this.podcast.cacheSyncTask = new EpisodeCacheSyncTask( this.podcast );
		        	if ( this.podcast.cacheSyncTask != null )
		        	{
		            	this.podcast.cacheSyncTask.execute();
		        	}

					BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
					if ( adapter != null )
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals( action ) )
		{
		}
		else if ( "com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals( action ) )
		{
			String message = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE" );
			// Null or empty error messages produce no toast.
			if ( message != null && message.length() > 0 )
			{
				Toast.makeText( this.podcast, message, Toast.LENGTH_LONG ).show();
			}
		}
	}
}
