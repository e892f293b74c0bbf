/*
 * Binds a playlist screen to the audio service. When the podcast has a playlist, it adopts the
 * service's playlist only if the two match, prepares it again and points the adapter at it. If the
 * service has no tracks, it installs and prepares the podcast's own playlist instead. A
 * non-matching service playlist with tracks is left alone. Cache state is refreshed whenever a
 * playlist exists, and a pending selection restore starts track 0.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistAudioServiceConnection implements ServiceConnection {
    final Podcast3920 podcast;

    PlaylistAudioServiceConnection(final Podcast3920 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.podcast.playerBound = true;

        this.podcast.updateButtonState();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            final Playlist svcPlaylist = this.podcast.audioService.getPlaylist();
            if (svcPlaylist != null && svcPlaylist.getCount() != 0) {
                // only use existing playlist if it matches ours
                if (this.podcast.playlist.matches(svcPlaylist)) {
                    this.podcast.playlist = svcPlaylist;
                    this.podcast.audioService.preparePlaylist();
                    this.podcast.audioService.setCachingEnabled(this.podcast.isCachingEnabled());
                    this.podcast.isCachingEnabled();

                    final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
            } else { // bind our playlist
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.preparePlaylist();
                this.podcast.audioService.setCachingEnabled(this.podcast.isCachingEnabled());
            }

            this.podcast.isCachingEnabled();
            this.podcast.refreshCacheState();

            // a pending restore starts the first track
            if (this.podcast.needsSelectionRestore) {
                this.podcast.playTrackAt(0);
                this.podcast.needsSelectionRestore = false;
            }
        }

        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.podcast.playerBound = false;
    }
}
