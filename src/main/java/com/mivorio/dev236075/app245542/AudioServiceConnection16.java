/*
 * Handles the player service binding for the Podcast3924 screen. On connect it stores the service,
 * sets serviceBound and, when both a playlist and a service exist, either gives the service this
 * playlist or adopts the service's matching one. In both of those cases it calls syncPlaylist and
 * passes isDownloadEnabled. A CacheStatusRefreshTask then runs, and pendingSelectionSync triggers
 * playTrack(0) once. Disconnect clears only serviceBound.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast3924's connection to the player service, as its siblings' (PlaylistServiceConnection for
 * Podcast3917): an empty service takes this playlist, a matching one is adopted.
 */
final class AudioServiceConnection16 implements ServiceConnection {
    final Podcast3924 podcast;

    AudioServiceConnection16(Podcast3924 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        this.podcast.serviceBound = true;
        if (!(this.podcast.playlist == null || this.podcast.audioService == null)) {
            Playlist serviceList = this.podcast.audioService.getPlaylist();
            // A null playlist and a zero-size one are treated alike: both receive this screen's
            // playlist.
            if (serviceList == null || serviceList.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setUseCache(Podcast3924.isDownloadEnabled());
            } else if (this.podcast.playlist.isSamePlaylist(serviceList)) {
                this.podcast.playlist = serviceList;
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setUseCache(Podcast3924.isDownloadEnabled());
                PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // A new task each time, since an AsyncTask instance cannot be executed twice.
            this.podcast.cacheLoadTask = new CacheStatusRefreshTask(this.podcast);
            this.podcast.cacheLoadTask.execute(new Void[0]);
            if (this.podcast.pendingSelectionSync) {
                this.podcast.playTrack(0);
                // Cleared only after playTrack(0), so a bind without a playlist or service keeps
                // the sync pending.
                this.podcast.pendingSelectionSync = false;
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.serviceBound = false;
    }
}
