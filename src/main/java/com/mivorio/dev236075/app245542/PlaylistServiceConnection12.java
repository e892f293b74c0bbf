/*
 * Connects a podcast list screen to the audio playback service and reconciles playlists. A
 * non-empty service playlist that matches the screen's replaces it, is re-synced, gets the
 * screen's shuffle mode and is handed to the adapter. A non-matching one is left as it is, and an
 * empty or missing one is replaced by the screen's playlist. The list is then refreshed, and when
 * restorePending is set the first track is played and the flag cleared. The options menu is
 * invalidated on every connect; disconnect only clears the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection12
implements ServiceConnection {
    final Podcast3913 podcast;

    PlaylistServiceConnection12(Podcast3913 podcast3913) {
        this.podcast = podcast3913;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.podcast.audioServiceBound = true;
        Podcast3913.isSeekBarEnabled();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.getCount() != 0) {
                if (this.podcast.playlist.matches(servicePlaylist)) {
                    this.podcast.playlist = servicePlaylist;
                    this.podcast.audioService.syncPlaylist();
                    this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
                    this.podcast.getShuffleMode();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
            }
            this.podcast.getShuffleMode();
            Podcast3913.refreshListView(this.podcast);
            if (this.podcast.restorePending) {
                Podcast3913.playFirstTrack(this.podcast);
                Podcast3913.clearRestorePending(this.podcast);
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioServiceBound = false;
    }
}
