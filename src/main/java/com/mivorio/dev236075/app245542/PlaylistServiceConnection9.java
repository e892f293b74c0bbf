package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for configuring the player service.
 */
final class PlaylistServiceConnection9 implements ServiceConnection
{
    final Podcast3901 podcast;

    PlaylistServiceConnection9(Podcast3901 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Get reference to player service
        ServiceBinder serviceBinder = (ServiceBinder)service;
        podcast.audioService = (AudioService) serviceBinder.getService();
        // audioServiceBound is set even if getService returned null. The block below is then
        // skipped, but the menu is still invalidated.
        podcast.audioServiceBound = true;

        // Configure display state
        Podcast3901.updateState();
        if (podcast.playlist != null && podcast.audioService != null) {
            // Check if service is playing content
            Playlist playlist = podcast.audioService.getPlaylist();
            // An idle service receives our playlist, is refreshed and is given the playback order.
            if (playlist == null || playlist.size() == 0) {
                // Service is not initialized, pass it our playlist
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService.setUserRequested(Podcast3901.getPlaybackOrder());
            } else {
                // Compare our playlist content with the service's
                if (podcast.playlist.isCompatibleWith(playlist)) {
                    // Playlists are compatible so use the one from the service
                    podcast.playlist = playlist;
                    // After adopting the service's playlist, the adapter is pointed at that same
                    // object, so the list and the service share one playlist.
                    podcast.audioService.refresh();
                    podcast.audioService.setUserRequested(Podcast3901.getPlaybackOrder());
                    Podcast3901.getPlaybackOrder();

                    // Update the list adapter
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)podcast.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            }

            // An incompatible playlist already in the service is left in place here, whatever its
            // state.
            Podcast3901.getPlaybackOrder();

            // Make sure the icons properly reflect the new state
            Podcast3901.updateDownloadMenuItems(podcast);

            // A pending resume is applied once the service is available, then cleared so it runs
            // only once.
            if (podcast.pendingResume) {
                Podcast3901.applyPendingResume(podcast);
                Podcast3901.clearPendingResume(podcast);
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared. audioService keeps its last reference.
        podcast.audioServiceBound = false;
    }
}
