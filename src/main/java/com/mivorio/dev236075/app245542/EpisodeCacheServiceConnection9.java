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
        episode.audioCache = (AudioCacheService)((ServiceBinder)ibinder).a();
        // cacheServiceBound is set even when a() gives null; the rest needs a cache.
        episode.cacheServiceBound = true;
        if (episode.audioCache != null)
        {
            // Each screen class asks for its own cache file name.
            episode.audioCache.requestCache("Podcast3939_cache.dat");
            if (episode.playlist != null)
            {
                AudioItem audioitem = episode.playlist.b(episode.trackIndex);
                if (audioitem != null)
                {
                    episode.refreshStatus(audioitem.b());
                    if (episode.audioService != null)
                    {
                        boolean currentTrack;
                        if (episode.playlist.b(episode.audioService.t()) && episode.audioService.B() == episode.trackIndex)
                            currentTrack = true;
                        else
                            currentTrack = false;
                        // The saved position is restored unless this track is the one loaded in
                        // the player.
                        if (!currentTrack)
                            episode.restoreProgress(audioitem.b());
                    } else
                    {
                        episode.restoreProgress(audioitem.b());
                    }
                }
                // Menu items refresh whenever a playlist exists, even if no item sits at
                // trackIndex.
                episode.updateMenuItems();
            }
        }
    }
	
    public final void onServiceDisconnected(ComponentName componentname)
    {
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }
	
    final Podcast3939_Episode episode;
}
