/*
 * Connects the episode screen to the audio cache service. On connect, it stores the service, asks
 * it for the screen's cache file, and refreshes the status, saved position and menu for the shown
 * track. On disconnect, it drops the reference and clears the bound flag. A stored position is
 * applied only when the player is not already on this screen's track in the same playlist.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection9 implements ServiceConnection {

    EpisodeCacheServiceConnection9(Podcast3939_Episode podcast3939episode)
    {
        episode = podcast3939episode;
    }
	
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        episode.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        // cacheServiceBound is set even when getService() gives null; the rest needs a cache.
        episode.cacheServiceBound = true;
        if (episode.cacheService != null)
        {
            episode.cacheService.requestCache("Podcast3939_cache.dat");
            if (episode.playlist != null)
            {
                AudioItem audioitem = episode.playlist.getItem(episode.currentTrack);
                if (audioitem != null)
                {
                    episode.refreshStatus(audioitem.getUri());
                    if (episode.audioService != null)
                    {
                        boolean currentTrack;
                        // True only when the player holds this playlist and sits at currentTrack;
                        // for example, service index 2 with currentTrack 2 skips refreshPosition.
                        if (episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getCurrentIndex() == episode.currentTrack)
                            currentTrack = true;
                        else
                            currentTrack = false;
                        if (!currentTrack)
                            episode.refreshPosition(audioitem.getUri());
                    } else
                    {
                        episode.refreshPosition(audioitem.getUri());
                    }
                }
                // The menu is updated whenever a playlist exists, even if the item at currentTrack
                // is null.
                episode.updateMenuItems();
            }
        }
    }
	
    public final void onServiceDisconnected(ComponentName componentname)
    {
        episode.cacheServiceBound = false;
        // With the reference null, the other callbacks' null checks skip all cache work.
        episode.cacheService = null;
    }
	
    final Podcast3939_Episode episode;
}
