/*
 * Binds the episode screen to the audio cache service, opens the screen's cache file, and shows
 * the cache state of the current track. It restores the track's saved position unless the audio
 * service is already on this same index of the same playlist, where the live player supplies the
 * position. Disconnect clears the reference and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection2 implements ServiceConnection {
    final Podcast3924_Episode episode;

    EpisodeCacheServiceConnection2(Podcast3924_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;
        episode.audioCacheService = (AudioCacheService) binder.getService();
        // cacheBound is set before the null check, so it reads true even when getService returned
        // null.
        episode.cacheBound = true;

        if (episode.audioCacheService != null) {
            episode.audioCacheService.requestCache("Podcast3924_cache.dat");

            // Get the current cache state
            if (episode.playlist != null) {
                final AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
                if (item != null) {
                    episode.updateCacheState(item.getUrl());
                    if (episode.audioService != null) {
                        final boolean belongsToPlaylist = (episode.playlist.isSameAs(episode.audioService.getPlaylist()));
                        final boolean singlePlayerEpisode = (belongsToPlaylist && (episode.audioService.getCurrentIndex() == episode.currentTrackIndex));
                        if (!singlePlayerEpisode) {
                            episode.restoreSavedPosition(item.getUrl());
                        }
                    } else {
                        episode.restoreSavedPosition(item.getUrl());
                    }
                }
                // Runs whenever a playlist exists, even when the current index has no item.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
