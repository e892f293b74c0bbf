/*
 * Service connection for Podcast3899. It stores the AudioService on binding, then reconciles the
 * screen's playlist with the service's, reloads it there and applies the screen's shuffle mode.
 * Matching uses hasSameItems, and a differing service playlist is kept as it is, with no reload
 * and no shuffle change. Pending list sync steps follow, and the menu is rebuilt last.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playlist screen to the audio service and reconciles the two playlists.
 */
final class PlaylistServiceConnection15 implements ServiceConnection {
    final Podcast3899 podcast;

    PlaylistServiceConnection15(Podcast3899 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.serviceBound = true;
        Podcast3899.access$3000();
        // Both a screen playlist and a bound service are needed; otherwise only the menu rebuild
        // below runs.
        if (!(this.podcast.playlist == null || this.podcast.audioService == null)) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes this playlist and the saved
            // shuffle setting.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.reloadPlaylist();
                this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
            } else if (this.podcast.playlist.hasSameItems(servicePlaylist)) {
                // Adopting the service's instance lets the screen and the service share one
                // playlist object from now on.
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.reloadPlaylist();
                this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
                this.podcast.getShuffleMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    // The adapter follows the same instance so the list shows the shared playlist;
                    // a missing adapter is skipped.
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            this.podcast.getShuffleMode();
            // Runs for every reconciliation outcome, including a differing service playlist that
            // was left alone.
            Podcast3899.access$5900(this.podcast);
            // Resume steps run only when requested, and only when both a playlist and the service
            // exist.
            if (this.podcast.pendingListSync) {
                Podcast3899.access$6500(this.podcast);
                Podcast3899.access$6600(this.podcast);
            }
        }
        // The menu is rebuilt even when no playlist was reconciled.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its reference.
        this.podcast.serviceBound = false;
    }
}
