/*
 * Links the podcast list screen to the playback service and reconciles the playlists. A service
 * with no playlist takes the screen's, a service holding the same items lends its own Playlist
 * object to the screen and the adapter, and any other playlist is left as it is. It then starts
 * cache status updates and runs any pending sync. The options menu is refreshed on every connect.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection6 implements ServiceConnection {
    final Podcast3937 podcast;

    PlaylistServiceConnection6(Podcast3937 podcast3937) {
        this.podcast = podcast3937;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.podcast.serviceBound = true;
        Podcast3937.isDebugEnabled();
        // Without a screen playlist the service is still stored, but no syncing, cache updates or
        // pending play happen.
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // A missing or zero-size service playlist is replaced by the screen's, and cache use
            // is set to match.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setUseCache(Podcast3937.useCacheForPlayback());
            } else if (this.podcast.playlist.hasSameItems(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setUseCache(Podcast3937.useCacheForPlayback());
                Podcast3937.useCacheForPlayback();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Podcast3937.useCacheForPlayback();
            // Cache status updates start once both the playlist and the service exist. A pending
            // sync also plays the first track and is then cleared.
            Podcast3937.startCacheStatusUpdate(this.podcast);
            if (this.podcast.needsServiceSync) {
                this.podcast.playTrack(0);
                this.podcast.needsServiceSync = false;
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.podcast.serviceBound = false;
    }
}
