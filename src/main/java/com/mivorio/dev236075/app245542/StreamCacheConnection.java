/*
 * Connects the stream list to the audio cache service with its own cache file. On connect it opens
 * Podcast3911_cache.dat, enables auto resume when the player holds this playlist, attaches the
 * cache to the adapter and refreshes the UI; on disconnect it clears the cache state and detaches
 * the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamCacheConnection implements ServiceConnection
{
	final Podcast3911 podcast;
	
	StreamCacheConnection( Podcast3911 podcast )
	{
		this.podcast = podcast;
	}
	
	public void onServiceConnected( ComponentName className, IBinder service )
	{
		podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		podcast.cacheBound = true;
		podcast.audioCacheService.requestCache( "Podcast3911_cache.dat" );
		
		switch( Podcast3911.getPlaybackMode() )
		{
		default :
			// Auto resume is only switched on here, never off.
			if( podcast.audioService != null && podcast.playlist != null )
			{
				if( podcast.playlist.isSame( podcast.audioService.getPlaylist() ) )
					podcast.audioService.setAutoResume( true );
			}
			break;
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if( adapter != null )
			adapter.setCache( podcast.audioCacheService );

		Podcast3911.refreshUi( podcast );
	}

	public void onServiceDisconnected( ComponentName className )
	{
		podcast.cacheBound = false;
		Podcast3911.clearCache( podcast );
		
		switch( Podcast3911.getPlaybackMode() )
		{
		default :
			PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
			if( adapter != null )
				adapter.setCache( null );
			break;
		}
	}
}
