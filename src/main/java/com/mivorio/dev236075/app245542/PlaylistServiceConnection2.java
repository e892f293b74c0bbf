package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2 implements ServiceConnection {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     */
    PlaylistServiceConnection2(final Podcast3927 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
                                   final IBinder service) {
        // Get audio service from binder.
        AudioServiceBinder binder = (AudioServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.audioBound = true;

        Podcast3927.refreshPlaybackState();

        // Attempt to replace playlist with current service playlist.
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.play();
                podcast.audioService.setPlaybackOrder(Podcast3927.currentOrder());
            }
            else {
                // Replace playlist if it matches.
                if (podcast.playlist.matches(servicePlaylist)) {
                    podcast.playlist = servicePlaylist;
                    podcast.audioService.play();
                    podcast.audioService.setPlaybackOrder(Podcast3927.currentOrder());

                    // Bind playlist to adapter.
                    Podcast3927.currentOrder();
                    PlaylistAdapter adapter =
                        (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            // Refresh controls.
            Podcast3927.currentOrder();
            Podcast3927.refreshControls(podcast);

            // Synchronize list display.
            if (podcast.needsListRestore) {
                Podcast3927.restoreListState(podcast);
                Podcast3927.restoreListPosition(podcast);
            }
        }

        // Refresh Options menu.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        podcast.audioBound = false;
    }
}
