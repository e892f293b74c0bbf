/*
 * Handles the player service binding for the Podcast3922 screen. On connect it stores the service
 * and sets serviceBound, then reconciles playlists when both a playlist and a service exist,
 * preparing the service and passing downloadEnabled in both handled cases. A new CacheRefreshTask2
 * is started and, if needsListRefresh is set, track 0 is played and the flag cleared. The menu is
 * invalidated after every connect, and a disconnect keeps the service reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast3922's connection to the player service, as its siblings' (PlaylistServiceConnection for
 * Podcast3917): an empty service takes this playlist, a matching one is adopted.
 */
final class AudioServiceConnection15 implements ServiceConnection {
    final Podcast3922 podcast;

    AudioServiceConnection15(Podcast3922 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        // serviceBound is set before the null check, so it is true even when getService returned
        // null.
        this.podcast.serviceBound = true;
        if (!(this.podcast.playlist == null || this.podcast.audioService == null)) {
            Playlist serviceList = this.podcast.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.prepare();
                this.podcast.audioService.setUseCache(Podcast3922.downloadEnabled);
            } else if (this.podcast.playlist.isSameSource(serviceList)) {
                this.podcast.playlist = serviceList;
                this.podcast.audioService.prepare();
                this.podcast.audioService.setUseCache(Podcast3922.downloadEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // A fresh task is built on every connect, because an AsyncTask instance can be
            // executed only once.
            this.podcast.cacheLoadTask = new CacheRefreshTask2(this.podcast);
            this.podcast.cacheLoadTask.execute(new Void[0]);
            if (this.podcast.needsListRefresh) {
                this.podcast.playTrackAt(0);
                this.podcast.needsListRefresh = false;
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.serviceBound = false;
    }
}
