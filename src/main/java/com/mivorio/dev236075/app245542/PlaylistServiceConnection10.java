/*
 * Binds the playlist screen to the audio service and syncs playlists. An empty service receives
 * the screen's playlist; an equal one is adopted by the screen and its adapter. Both cases apply
 * the cache setting. Afterwards the track-info task starts, any deferred play request runs and the
 * menu is invalidated.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection10 implements ServiceConnection {
    PlaylistServiceConnection10(Podcast3903 podcast) {
        this.podcast = podcast;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.podcast.audioBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist playlist = this.podcast.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.updatePlaylist();
                // The download setting is applied from the static Podcast3903.allowDownload.
                this.podcast.audioService.setCacheAvailable(Podcast3903.allowDownload);
            } else if (this.podcast.playlist.isSameAs(playlist)) {
                this.podcast.playlist = playlist;
                this.podcast.audioService.updatePlaylist();
                this.podcast.audioService.setCacheAvailable(Podcast3903.allowDownload);
                PlaylistAdapter mAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (mAdapter != null) {
                    mAdapter.setPlaylist(playlist);
                }
            }
            this.podcast.startTrackInfoTask();
            // A play request made before binding is cleared first and then carried out now that
            // the service exists.
            if (this.podcast.pendingResume) {
                this.podcast.clearPendingResume();
                this.podcast.resumeOrPlay();
            }
        }
        // The menu is invalidated even when nothing was synced, for example when the screen has no
        // playlist.
        this.podcast.invalidateOptionsMenu();
    }

    public void onServiceDisconnected(ComponentName name) {
        this.podcast.audioBound = false;
    }

    final Podcast3903 podcast;
}
