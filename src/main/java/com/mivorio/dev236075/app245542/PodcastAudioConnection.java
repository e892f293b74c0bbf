/*
 * Links Podcast3923 to the AudioService. On connect it stores the service and refreshes track
 * state, then, when both a playlist and the service exist, hands its playlist to a service with no
 * tracks or adopts the service's matching list. It then updates the playlist UI and applies a
 * pending playlist if one was flagged. The options menu is invalidated on every connect; a
 * disconnect only clears audioServiceBound.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection callbacks for the {@link AudioService} service.
 */
final class PodcastAudioConnection implements ServiceConnection {
    private final Podcast3923 podcast;

    PodcastAudioConnection(Podcast3923 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        podcast.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        podcast.audioServiceBound = true;
        Podcast3923.refreshCurrentTrackState();
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist activePlaylist = podcast.audioService.getPlaylist();
            // An empty service takes this playlist and gets the current shuffle mode.
            if (activePlaylist == null || activePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.updatePlaylist();
                // The service's cache-available flag is set from isAutoPlayEnabled() both here and
                // when a matching list is adopted.
                podcast.audioService.setCacheAvailable(Podcast3923.isAutoPlayEnabled());
            } else {
                // A matching playlist is adopted from the service. The
                // adapter is then pointed at the service's instance. A non-matching, non-empty
                // list leaves the service alone.
                if (podcast.playlist.matches(activePlaylist)) {
                    // After adoption, the adapter is repointed at the same instance, so the screen
                    // and the service share one list.
                    podcast.playlist = activePlaylist;
                    podcast.audioService.updatePlaylist();
                    podcast.audioService.setCacheAvailable(Podcast3923.isAutoPlayEnabled());
                    Podcast3923.isAutoPlayEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(activePlaylist);
                    }
                }
            }
            Podcast3923.isAutoPlayEnabled();
            Podcast3923.updatePlaylistUi(podcast);
            // When a load is pending, applyPendingPlaylist runs before reloadPlaylistIfNeeded.
            if (podcast.playlistNeedsLoad) {
                Podcast3923.applyPendingPlaylist(podcast);
                Podcast3923.reloadPlaylistIfNeeded(podcast);
            }
        }
        // Runs even when the service or playlist was null.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // audioService is not cleared here, only the flag.
        podcast.audioServiceBound = false;
    }
}
