/*
 * Links a Podcast3929 episode screen to the audio cache service. On connect it stores the service
 * and requests the "Podcast3929_cache.dat" cache. For the current track it then refreshes the
 * cache status and, unless the playback service is already on that same track, restores the stored
 * seek position. The download menu is updated whenever a playlist exists. On disconnect the bound
 * flag and the service reference are cleared.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection22 implements ServiceConnection {
    final Podcast3929_Episode episode;

    EpisodeCacheConnection22(Podcast3929_Episode podcast3929_episode) {
        this.episode = podcast3929_episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        episode.audioCacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
        episode.audioCacheBound = true;
        // audioCacheBound is set before this check, so it can be true while the service reference
        // is null.
        if (episode.audioCacheService == null) {
            return;
        }
        episode.audioCacheService.requestCache("Podcast3929_cache.dat");
        if (episode.playlist != null) {
            // currentTrack indexes the playlist; a null item skips the status and position refresh
            // but still updates the menu.
            AudioItem audioitem = episode.playlist.getItem(episode.currentTrack);
            if (audioitem != null) {
                episode.refreshCacheStatus(audioitem.getUrl());
                if (episode.audioService != null) {
                    boolean flag;
                    if (episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    // While the service is on this track its live position is shown, so the stored
                    // position is loaded only for another track or when no playback service is
                    // bound.
                    if (!flag) {
                        episode.refreshSeekPosition(audioitem.getUrl());
                    }
                } else {
                    episode.refreshSeekPosition(audioitem.getUrl());
                }
            }
            episode.updateDownloadMenu();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        episode.audioCacheBound = false;
        episode.audioCacheService = null;
    }
}
