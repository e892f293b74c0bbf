/*
 * Binds the episode screen to the audio cache service and loads the Podcast3937_cache.dat cache
 * file. It then refreshes the shown track's status and, where appropriate, its saved progress and
 * the download menu items. Disconnect drops the reference and the flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection7 implements ServiceConnection {
    private final Podcast3937_Episode episode;

    EpisodeCacheServiceConnection7(Podcast3937_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        // The flag is set before the null check, so it reads true even if getService() returned
        // null.
        episode.audioCacheBound = true;
        if (episode.audioCache != null) {
            episode.audioCache.loadCache("Podcast3937_cache.dat");
            if (episode.playlist != null) {
                // currentTrackIndex may be out of range or empty. A null item skips the status and
                // progress refresh, but the menu is still updated.
                AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
                if (item != null) {
                    episode.updateStatusFor(item.getUri());
                    if (episode.audioService != null) {
                        boolean isCurrentTrack = episode.playlist.isSameAs(episode.audioService.getPlaylist());
                        // Saved progress is applied only when the service is not on this same
                        // playlist and index. Otherwise the running progress updater drives the
                        // seek bar.
                        if (!(isCurrentTrack && episode.audioService.getTrackIndex() == episode.currentTrackIndex)) {
                            episode.updateProgressFor(item.getUri());
                        }
                    } else {
                        episode.updateProgressFor(item.getUri());
                    }
                }
                episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.audioCacheBound = false;
        episode.audioCache = null;
    }
}
