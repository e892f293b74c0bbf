package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast3917 to the playback service and aligns playlists when both exist. An empty service
 * playlist is replaced by the local one. One with the same content is adopted, so screen, service
 * and list adapter share one instance. In both cases cache use follows downloadEnabled, while a
 * differing non-empty service playlist is left alone. Cache loading then starts, and a pending
 * sync runs playFirstTrack then clearPlaylistSync. The options menu is always refreshed;
 * disconnect only clears serviceBound.
 */
final class PlaylistServiceConnection implements ServiceConnection {
    final com.mivorio.dev236075.app245542.Podcast3917 podcast;

    PlaylistServiceConnection(com.mivorio.dev236075.app245542.Podcast3917 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        // serviceBound is set before the null check, so it is true even when getService returned
        // null.
        this.podcast.serviceBound = true;
        this.podcast.updateProgress();
        if (!(this.podcast.playlist == null || this.podcast.audioService == null)) {
            Playlist serviceList = this.podcast.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setUseCache(Podcast3917.downloadEnabled);
            } else if (this.podcast.playlist.hasSameContent(serviceList)) {
                this.podcast.playlist = serviceList;
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setUseCache(Podcast3917.downloadEnabled);
                this.podcast.getShuffleMode();
                com.mivorio.dev236075.app245542.PlaylistAdapter adapter = (com.mivorio.dev236075.app245542.PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            this.podcast.getShuffleMode();
            Podcast3917.startCacheLoad(this.podcast);
            if (this.podcast.needsPlaylistSync) {
                Podcast3917.playFirstTrack(this.podcast);
                Podcast3917.clearPlaylistSync(this.podcast);
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.serviceBound = false;
    }
}
