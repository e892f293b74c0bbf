package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives {@link BroadcastReceiver} intents from the PlaylistManager.
 */
public class Podcast3935$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast3935 podcast;

    public Podcast3935$PlaylistManagerReceiver(Podcast3935 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Loaded and expanded results are handled alike. The manager's static playlist becomes
        // this screen's playlist, repeat is set off, the current shuffle mode is applied, the
        // service is synced and the list is redrawn. Only the loaded branch saves the list again.
        if ("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            boolean serviceSoregular = true;
            // This is measured before the playlist is replaced. It is false when no service is
            // bound or the service holds a different playlist. A service with no playlist at all
            // counts as being on this list.
            if (null == podcast.audioService
                || null != podcast.audioService.getPlaylist()
                   && !podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)) {
                // The service is missing or on another list
                serviceSoregular = false;
            }

            // Accept the playlist from the background task, restoring the ShuffleMode & RepeatMode settings
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getShuffleMode();
            Playlist unexpandedPlaylist = Podcast3935_PlaylistManager.getCurrentPlaylist();
            if (null != unexpandedPlaylist) {

                // Move the playlist into position
                podcast.playlist = unexpandedPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);

                // Update the service with the new playlist
                podcast.syncServicePlaylist(podcast.playlist);

                // Update the UI
                podcast.updateList(podcast.getListView());

                // Save the track list
                podcast.savePlaylist();

                // If the service is on this playlist, hand it the new one
                if (serviceSoregular) {
                    // audioService is non-null here, because the flag is false whenever no service
                    // is bound.
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.updatePlaylist();
                }

                // Now we know whether this list is refreshable
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                   .equals(action)) {
            // No saved playlist could be loaded, so it is built afresh by expanding.
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                   .equals(action)) {

            boolean serviceSoregular = true;
            if (null == podcast.audioService
                || null != podcast.audioService.getPlaylist()
                   && !podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)) {
                // The service is missing or on another list
                serviceSoregular = false;
            }

            // Accept the playlist from the background task, restoring the ShuffleMode & RepeatMode settings
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getShuffleMode();
            Playlist unexpandedPlaylist = Podcast3935_PlaylistManager.getCurrentPlaylist();
            if (null != unexpandedPlaylist) {

                // Move the playlist into position
                podcast.playlist = unexpandedPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);

                // Update the service with the new playlist
                podcast.syncServicePlaylist(podcast.playlist);

                // Update the UI
                podcast.updateList(podcast.getListView());

                // If the service is on this playlist, hand it the new one
                if (serviceSoregular) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.updatePlaylist();
                }

                // Now we know whether this list is refreshable
                podcast.invalidateOptionsMenu();
            }

            // All done
            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.broadcast.PLAYLIST_SAVED"
                   .equals(action)) {
            // fine
        } else if ("com.mivorio.dev236075.app245542.Podcast3935.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (null != statusString) {
                // valueOf throws IllegalArgumentException for a name that PlaylistStatus does not
                // contain.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
