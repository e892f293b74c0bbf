/*
 * Connects a Podcast3927 playlist screen to the audio service and syncs the screen's playlist,
 * list adapter and cache with it. When both playlist and service exist, an empty service receives
 * the podcast's playlist. A matching service playlist replaces the podcast's and is bound to the
 * adapter. The cache refresh then starts, and any pending list restore plays the first track.
 */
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
        // The flag is set before any null check, so audioBound can be true while audioService is
        // null.
        podcast.audioBound = true;

        Podcast3927.hasSeekBar();

        // Attempt to replace playlist with current service playlist.
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.updatePlaylist();
                // The request flag comes from Podcast3927.userInitiated after the playlist is
                // installed and applied.
                podcast.audioService.setUserRequested(Podcast3927.userInitiated());
            }
            else {
                // Replace playlist if it matches.
                if (podcast.playlist.matches(servicePlaylist)) {
                    // A non-matching service playlist is never replaced here; the podcast simply
                    // keeps its own.
                    podcast.playlist = servicePlaylist;
                    podcast.audioService.updatePlaylist();
                    podcast.audioService.setUserRequested(Podcast3927.userInitiated());

                    // Bind playlist to adapter.
                    Podcast3927.userInitiated();
                    PlaylistAdapter adapter =
                        (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        // The adapter is pointed at the service's instance, so the rows show the
                        // shared playlist.
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            // Sync the rows with the cache.
            Podcast3927.userInitiated();
            // Runs whenever playlist and service both exist, whether or not the playlist was
            // swapped.
            Podcast3927.startCacheRefresh(podcast);

            // A pending restore starts the first track.
            if (podcast.needsListRestore) {
                Podcast3927.playFirstTrack(podcast);
                // The flag is cleared after playFirstTrack, so a later reconnect does not start
                // the first track again.
                Podcast3927.clearNeedsListRestore(podcast);
            }
        }

        // Refresh Options menu.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; podcast.audioService keeps its last reference, so audioBound
        // is what marks a live binding.
        podcast.audioBound = false;
    }
}
