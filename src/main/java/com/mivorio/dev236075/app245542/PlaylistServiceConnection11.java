/*
 * When the audio service binds, the listener stores it and hands over the podcast playlist if the
 * service is empty, or adopts the service's matching playlist and points the list adapter at it.
 * Views are then refreshed, a pending resume plays the first track, and the options menu is
 * rebuilt. On disconnect only serviceBound is cleared.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection11 implements ServiceConnection {
    final Podcast3905 podcast;

    PlaylistServiceConnection11(Podcast3905 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName n, IBinder s) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) s).getService();
        this.podcast.serviceBound = true;
        Podcast3905.isSeekBarEnabled();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist p = this.podcast.audioService.getPlaylist();
            // An empty service gets this playlist, prepares it, and has caching set from
            // isAutoPlayEnabled().
            if (p == null || p.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.preparePlaylist();
                this.podcast.audioService.setCachingEnabled(Podcast3905.isAutoPlayEnabled());
            } else if (this.podcast.playlist.matches(p)) {
                this.podcast.playlist = p;
                this.podcast.audioService.preparePlaylist();
                this.podcast.audioService.setCachingEnabled(Podcast3905.isAutoPlayEnabled());
                Podcast3905.isAutoPlayEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            Podcast3905.isAutoPlayEnabled();
            Podcast3905.refreshViews(this.podcast);
            // The flag is cleared right after playFirstTrack, so a later reconnect does not start
            // playback again.
            if (this.podcast.resumePending) {
                Podcast3905.playFirstTrack(this.podcast);
                Podcast3905.clearResumePending(this.podcast);
            }
        }
        // The menu is rebuilt even when no playlist or service is available.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName n) {
        this.podcast.serviceBound = false;
    }
}
