/*
 * Connects Podcast3916_Episode to the audio cache service. Once the service is available it
 * requests this screen's cache file and refreshes the cache status of the track at
 * currentTrackIndex. It also restores that track's saved position, unless the playback service is
 * already on that track from this playlist, in which case the live position is kept. The download
 * menu is then updated; disconnect clears the connected flag and the reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final com.mivorio.dev236075.app245542.Podcast3916_Episode episode;

    CacheServiceConnection(com.mivorio.dev236075.app245542.Podcast3916_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        // cacheConnected is set even if getService returned null; the rest of setup runs only with a
        // service.
        episode.cacheConnected = true;
        if (episode.audioCache != null) {
            episode.audioCache.requestCache("Podcast3916_cache.dat");
            if (episode.playlist != null) {
                AudioItem current = episode.playlist.getItem(episode.currentTrackIndex);
                if (current != null) {
                    episode.updateCacheStatus(current.getUri());
                    boolean remotePlaying = false;
                    if (episode.audioService != null) {
                        // A track counts as playing remotely only when the service holds this
                        // playlist instance and sits on the same index.
                        if (episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                            remotePlaying = true;
                        }
                        if (!remotePlaying) {
                            episode.updateSavedPosition(current.getUri());
                        }
                    } else {
                        episode.updateSavedPosition(current.getUri());
                    }
                }
                episode.updateDownloadMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheConnected = false;
        episode.audioCache = null;
    }
}
