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
        final ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.serviceBound = true;
        podcast.logStatus();

        if (podcast.playlist != null && podcast.audioService != null) {
            final Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // An empty player takes this playlist, prepares it and turns caching on with
            // getCacheKey.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // the service doesn't have a playlist loaded. Then load!
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.prepare();
                podcast.audioService.setCaching(podcast.getCacheKey());
            } else {

                // On a match, both the field and the adapter switch to the service's instance. A
                // non-empty, different player playlist is left alone.
                if (podcast.playlist.matches(servicePlaylist)) {
                    podcast.playlist = servicePlaylist;
                    podcast.audioService.prepare();
                    podcast.audioService.setCaching(podcast.getCacheKey());
                    podcast.getCacheKey();
                    final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            podcast.getCacheKey();
            podcast.updateMenuItems();
            // The view reloads and scrolls only when needsPlaylistLoad is set.
            if (podcast.needsPlaylistLoad) {
                podcast.updateView();
                podcast.scrollToPosition();
            }
        }
        // The menu is invalidated even with no playlist or service.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
