/*
 * Binding callbacks for the audio cache service on the episode screen. On connect it stores the
 * service, loads the shared cache file and, when a playlist is set, refreshes the status of the
 * shown track, its stored progress and the menu items. On disconnect it clears the flag and the
 * reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection6 implements ServiceConnection {

    EpisodeCacheConnection6 (Podcast3893_Episode parent) {
        this.episode = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.requestCache("Podcast3893_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.updateStatusFor(item.getFile());
                    if (episode.audioService != null) {
                        boolean currentPlaylist = false;
                        if (episode.playlist != null) {
                            currentPlaylist = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
                        }
                        boolean currentTrack = currentPlaylist && (episode.audioService.getCurrentIndex() == episode.currentTrack);
                        // Stored progress is shown only when the service is not playing this exact
                        // track, since the progress updater drives the bar for the live one.
                        if (!currentPlaylist || !currentTrack) {
                            episode.updateProgressFor(item.getFile());
                        }
                    } else {
                        // With no playback service, the stored progress is always the one to show.
                        episode.updateProgressFor(item.getFile());
                    }
                }
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
    
    final Podcast3893_Episode episode;

}
