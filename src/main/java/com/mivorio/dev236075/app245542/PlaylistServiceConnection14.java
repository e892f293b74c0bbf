/*
 * Connects a Podcast3919 activity to the audio service. It stores the service, gives the service
 * this playlist or adopts the service's matching one, restores the list position, and applies any
 * pending list refresh. Disconnecting only clears the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection14 implements ServiceConnection {

    final Podcast3919 podcast;

    PlaylistServiceConnection14(Podcast3919 context) {
        this.podcast = context;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.audioServiceBound = true;

        Podcast3919.ensureAudioService();

        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();

            // An empty service gets this playlist; a matching one is adopted so both
            // share one instance; any other playlist is left untouched.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.updatePlaylist();
                podcast.audioService.setUserRequested(Podcast3919
                                .getDefaultPlayOrder());

            } else if (podcast.playlist.isSameAs(servicePlaylist)) {
                // Adopting the service's instance means later changes made by the service show up
                // in the activity's playlist.
                podcast.playlist = servicePlaylist;
                podcast.audioService.updatePlaylist();
                podcast.audioService.setUserRequested(Podcast3919
                                .getDefaultPlayOrder());

                Podcast3919.getDefaultPlayOrder();
                PlaylistAdapter adapter = (PlaylistAdapter) podcast
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Podcast3919.getDefaultPlayOrder();

            Podcast3919.restoreListPosition(podcast);

            // The pending refresh is cleared right after it is applied, so it runs once per
            // request.
            if (podcast.needsListRefresh) {
                Podcast3919.applyPendingRefresh(podcast);
                Podcast3919.clearPendingRefresh(podcast);
            }

        }

			// The menu is rebuilt after every connect, even when there is no playlist, so items
			// that depend on the service update.
			podcast.invalidateOptionsMenu();
		}

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService field keeps its last reference.
        podcast.audioServiceBound = false;
    }
}
