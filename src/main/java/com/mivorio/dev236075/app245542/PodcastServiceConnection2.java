/*
 * On connect, stores the player on Podcast3906 and reconciles playlists. A matching non-empty
 * player list replaces the screen's own and is shown by the adapter. A missing or empty player
 * list is replaced by the screen's and bound. Both paths set cache activity from the static
 * cacheEnabled. A cache sync then starts, and a pending start plays from index 0.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection2 implements ServiceConnection {

    final Podcast3906 podcast;

    PodcastServiceConnection2(Podcast3906 ref) {
        podcast = ref;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.audioBound = true;

        // Check playlist
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist serviceList = podcast.audioService.getPlaylist();
            // A non-empty player list that does not match is left alone and the screen keeps its
            // own list; no bind or cache call is made in that case.
            if (serviceList != null && serviceList.size() != 0) {
                // Check the current playlist against the existing list
                if (podcast.playlist.matches(serviceList)) {
                    // No changes, just re-bind list
                    podcast.playlist = serviceList;
                    // The screen, the adapter and the player all end up holding the same list
                    // object before it is rebound.
                    podcast.audioService.bindPlaylist();
                    podcast.audioService.setCacheActive(Podcast3906.cacheEnabled);

                    // Update the list view
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                // No existing playlist, set the list and bind
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.bindPlaylist();
                podcast.audioService.setCacheActive(Podcast3906.cacheEnabled);
            }

            // Sync the cache
            podcast.startCacheSync();

            // A start requested before the connection existed is carried out here, from track 0.
            if (podcast.startPlaybackPending) {
                podcast.playTrack(0);
                podcast.startPlayback();
            }
        }
        // The menu is rebuilt on every connect, even when the playlist checks were skipped.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its reference; only the flag marks the disconnect.
        podcast.audioBound = false;
    }

}
