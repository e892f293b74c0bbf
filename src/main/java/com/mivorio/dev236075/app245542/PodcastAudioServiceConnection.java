/*
 * Binds the Podcast3925 screen to the audio service and syncs its playlist with the service. An
 * empty service is given this playlist; a matching one is adopted, prepared again and passed to
 * the list adapter; a different non-empty service playlist is left untouched. Caching follows
 * Podcast3925.isUserAction(), cache sync starts, and a pending playlist load plays the first track
 * and then clears its flag. The menu is rebuilt even when the service came back null.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioServiceConnection implements ServiceConnection {
    final Podcast3925 podcast;

    PodcastAudioServiceConnection(Podcast3925 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the service to return a ServiceBinder; any other IBinder throws
        // ClassCastException.
        final ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.serviceBound = true;
        Podcast3925.refreshSeekBar();

        if (podcast.playlist != null && podcast.audioService != null) {
            final Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // An empty player takes this playlist, prepares it and turns caching on with
            // isUserAction.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // the service doesn't have a playlist loaded. Then load!
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.prepare();
                podcast.audioService.setCaching(Podcast3925.isUserAction());
            } else {

                if (podcast.playlist.matches(servicePlaylist)) {
                    // The screen switches to the service's playlist object and the adapter is
                    // pointed at it, so the list shows the instance the service plays.
                    podcast.playlist = servicePlaylist;
                    podcast.audioService.prepare();
                    podcast.audioService.setCaching(Podcast3925.isUserAction());
                    Podcast3925.isUserAction();
                    final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            Podcast3925.isUserAction();
            Podcast3925.startCacheSync(podcast);
            // The flag is cleared after the first track starts, so a later reconnect does not
            // start it again.
            if (podcast.needsPlaylistLoad) {
                Podcast3925.playFirstTrack(podcast);
                Podcast3925.clearPlaylistLoadFlag(podcast);
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its reference.
        podcast.serviceBound = false;
    }
}
