/*
 * Connects the podcast list to the audio cache service. On connect it opens the podcast cache
 * file, enables auto resume when the player holds this playlist, hands the cache to the list
 * adapter and refreshes the playback UI; on disconnect it clears the cache state and detaches the
 * adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection5 implements ServiceConnection
{
	final Podcast3910 podcast;
	
	PodcastCacheConnection5( Podcast3910 podcast )
	{
		this.podcast = podcast;
	}
	
	public void onServiceConnected( ComponentName className, IBinder service )
	{
		podcast.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		podcast.cacheServiceBound = true;
		podcast.cacheService.requestCache( "Podcast3910_cache.dat" );
		
		switch( podcast.getPlayOrder() )
		{
		default :
			if( podcast.audioService != null && podcast.playlist != null )
			{
				if( podcast.playlist.isSame( podcast.audioService.getPlaylist() ) )
					podcast.audioService.setAutoResume( true );
			}
			break;
		}
		
		// The adapter is cast to PlaylistAdapter; a missing adapter just skips attaching the
		// cache.
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if( adapter != null )
			adapter.setCache( podcast.cacheService );

		Podcast3910.updatePlaybackUi( podcast );
	}

	public void onServiceDisconnected( ComponentName className )
	{
		podcast.cacheServiceBound = false;
		podcast.clearCacheState();
		
		switch( podcast.getPlayOrder() )
		{
		default :
			PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
			if( adapter != null )
				adapter.setCache( null );
			break;
		}
	}
}
