/*
 * Links the episode screen to the audio cache service. On connect it stores the service, asks it
 * to load a named cache file, then refreshes the status, the saved progress and the menu for the
 * selected track. On disconnect it drops the reference and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
    final Podcast3936_Episode episode;

    CacheServiceConnection11(Podcast3936_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        AudioItem item;
        episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheBound = true;
        if (episode.audioCache != null) {
            episode.audioCache.requestCache("Podcast3936_cache.dat");
            if (episode.playlist != null) {
                // currentTrack indexes the episode's playlist. A null item skips the status and
                // progress updates, but the menu items are still refreshed.
                item = episode.playlist.get(episode.currentTrack);
                if (item != null) {
                    episode.updateStatusFor(item.getUri());
                    if (episode.audioService != null) {
                        // When the playback service is already on this track of this playlist,
                        // ProgressUpdateRunnable5 moves the bar from the live position, so the
                        // stored progress is applied only otherwise.
                        boolean isCurrentTrack = episode.playlist.isSameAs(episode.audioService.getPlaylist())
                                && episode.audioService.getCurrentIndex() == episode.currentTrack;
                        if (!isCurrentTrack) {
                            episode.updateProgressFor(item.getUri());
                        }
                    } else {
                        episode.updateProgressFor(item.getUri());
                    }
                }
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        episode.cacheBound = false;
        episode.audioCache = null;
    }
}
