/*
 * Binds Podcast3901_Episode to the audio cache service. On connect it stores the service, sets
 * audioCacheBound and loads the cache file. For the shown track it then refreshes the cache status
 * by key and restores the saved position unless the player is on that track, and it refreshes the
 * menu items. On disconnect it clears both fields, so later callers see no cache.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioCacheConnection implements ServiceConnection {
    final Podcast3901_Episode episode;

    EpisodeAudioCacheConnection(final Podcast3901_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException.
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        // Set even if getService returned null, so audioCacheBound alone does not prove that
        // audioCache can be used.
        this.episode.audioCacheBound = true;
        if (this.episode.audioCache != null) {
            // Loads this podcast's cache file before any key lookups below.
            this.episode.audioCache.requestCache("Podcast3901_cache.dat");
            if (this.episode.playlist != null) {
                final AudioItem item = this.episode.playlist.getItem(this.episode.currentTrack);
                if (item != null) {
                    this.episode.refreshStatus(item.getKey());
                    boolean shouldUpdateInterface = false;
                    if (this.episode.audioService != null) {
                        // The player counts as on this episode only when the playlist matches and
                        // the index equals currentTrack. If either fails, the saved position is
                        // shown.
                        final boolean playlistUsesOneItem = this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
                        final boolean currentItemIsThisItem = playlistUsesOneItem && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack;
                        // The cached playback position is restored only when the player is not on
                        // this episode. While it is, the service's live position wins.
                        if (!currentItemIsThisItem) {
                            shouldUpdateInterface = true;
                        }
                    }
                    else {
                        // With no audio service bound the player cannot be on this episode, so the
                        // cached position is applied.
                        shouldUpdateInterface = true;
                    }
                    if (shouldUpdateInterface) {
                        this.episode.setProgressFromCache(item.getKey());
                    }
                }
                // Cache views refresh whenever a playlist exists, even if the episode index has no
                // item.
                this.episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.episode.audioCacheBound = false;
        this.episode.audioCache = null;
    }
}
