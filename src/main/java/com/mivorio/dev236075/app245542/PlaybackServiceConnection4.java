/*
 * Syncs the podcast screen with the playback service when it binds. An empty service gets this
 * playlist and the shuffle mode from getPlayOrder. A service holding the same content is adopted
 * and given to the adapter, while different content leaves the service untouched. Then the
 * playback UI is refreshed, a pending autoplay starts the first track, and the options menu is
 * rebuilt.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final Podcast3909 podcast;
    
    PlaybackServiceConnection4(Podcast3909 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.playerServiceBound = true;
        Podcast3909.isSeekBarEnabled();
        if (podcast.playlist != null &&
                podcast.audioService != null) {
            Playlist serviceList = podcast.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setShuffleMode(podcast.getPlayOrder());
            } else {
                if (podcast.playlist.hasSameContent(serviceList)) {
                    podcast.playlist = serviceList;
                    podcast.audioService.refreshPlaylist();
                    podcast.audioService.setShuffleMode(podcast.getPlayOrder());
                    podcast.getPlayOrder();
                    PlaylistAdapter adapter = (PlaylistAdapter)
                            podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }

            podcast.getPlayOrder();
            Podcast3909.updatePlaybackUi(podcast);
            // clearPendingAutoPlay is called right after playFirstTrack, so a later rebind does
            // not start the first track again.
            if (podcast.pendingAutoPlay) {
                Podcast3909.playFirstTrack(podcast);
                Podcast3909.clearPendingAutoPlay(podcast);
            }
        }

        // This runs even when the playlist or the service is null, so the menu is rebuilt after
        // every bind.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.playerServiceBound = false;
    }
}
