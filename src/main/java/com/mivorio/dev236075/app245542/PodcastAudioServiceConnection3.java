/*
 * Binds the Podcast3938 screen to the audio service and reconciles playlists. An empty service
 * receives the screen's playlist. A service playlist with equal content replaces the screen's and
 * the adapter's. A different non-empty playlist is left untouched. After reconciling, it starts a
 * cache scan, plays the first track if a sync was pending, and refreshes the menu. Disconnect only
 * lowers the bound flag and keeps audioService.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioServiceConnection3 implements ServiceConnection {
    private final Podcast3938 podcast;

    PodcastAudioServiceConnection3(Podcast3938 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.audioBound = true;
        Podcast3938.isDebugEnabled();
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist playlist = podcast.audioService.getPlaylist();
            // refresh() and setCacheEnabled() run only after the playlist is set.
            if (playlist == null || playlist.getCount() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService.setCacheEnabled(Podcast3938.isCacheMenuEnabled());
            } else if (podcast.playlist.contentEquals(playlist)) {
                podcast.playlist = playlist;
                podcast.audioService.refresh();
                podcast.audioService.setCacheEnabled(Podcast3938.isCacheMenuEnabled());
                Podcast3938.isCacheMenuEnabled();
                // The adapter is pointed at the shared instance, so the list and the service read
                // one playlist.
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Podcast3938.isCacheMenuEnabled();
            Podcast3938.startCacheScan(podcast);
            // playFirstTrack runs before clearSyncPending, so the pending flag is cleared only
            // after the play request.
            if (podcast.syncPending) {
                Podcast3938.playFirstTrack(podcast);
                Podcast3938.clearSyncPending(podcast);
            }
        }
        // Called even when no service or playlist was available.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioBound = false;
    }
}
