/*
 * Performs the same service sync for a Podcast3910 screen. A service with no playlist receives
 * this one along with the order from getPlayOrder. One with matching content is adopted and given
 * to the adapter, and a different one is left as it is. Afterwards the playback UI refreshes,
 * restorePending triggers playFirstTrack and is then cleared, and disconnecting only clears
 * playerBound.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionForPodcast implements ServiceConnection {
    final Podcast3910 podcast;
    
    PlaybackServiceConnectionForPodcast(Podcast3910 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.playerBound = true;
        Podcast3910.isSeekBarEnabled();
        if (podcast.playlist != null &&
                podcast.audioService != null) {
            Playlist serviceList = podcast.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setShuffleMode(podcast.getPlayOrder());
            } else {
                // hasSameContent decides adoption. With different content, neither side's playlist
                // changes and no shuffle mode is pushed.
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
            Podcast3910.updatePlaybackUi(podcast);
            if (podcast.restorePending) {
                Podcast3910.playFirstTrack(podcast);
                Podcast3910.clearRestorePending(podcast);
            }
        }

        // The menu is rebuilt whether or not a sync happened, so it is redrawn after every bind.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.playerBound = false;
    }
}
