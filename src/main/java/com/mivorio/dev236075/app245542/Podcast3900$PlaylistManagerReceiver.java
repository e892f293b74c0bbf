/*
 * Handles the playlist manager service's results. A loaded or expanded playlist replaces the
 * activity's playlist, gets repeat OFF and the previous shuffle mode, is applied to the audio
 * service and rebound to the list adapter, and then the options menu is rebuilt. A failed load
 * asks the activity to expand the playlist from resources instead. An expansion error only stops
 * the refresh spinner. A LOADED result is also saved back through the manager, and EXPANDED always
 * hides the refresh progress.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3900$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3900 podcast;

    public Podcast3900$PlaylistManagerReceiver(Podcast3900 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean updateService;

        if ("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before podcast.playlist is replaced, so compatibility is judged against the
            // old list. The service gets the new list only if it had no playlist or was already on
            // this activity's one.
            updateService = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isCompatible(podcast.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Also read before the swap, so the new list keeps the outgoing playlist's shuffle
            // mode, or else the service's saved mode, or else SEQUENTIAL.
            ShuffleMode shuffleMode = podcast.getShuffleMode();
            Playlist playlist = Podcast3900_PlaylistManager.getCurrentPlaylist();
            // The manager hands its result over through a static slot. A null there leaves the
            // current playlist and the UI untouched.
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                // applyPlaylist can return early without touching the service, so the guarded
                // block below still pushes the list when updateService is true.
                Podcast3900.applyPlaylist(podcast, podcast.playlist);
                Podcast3900.refreshListAdapter(podcast, podcast.getListView());
                podcast.savePlaylist();
                if (updateService) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.updatePlaylist();
                }
                // Rebuilds the options menu so that the go-to-current-track item matches the new
                // list.
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be loaded, so the activity builds one through the manager's
            // expand action.
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            updateService = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isCompatible(podcast.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getShuffleMode();
            Playlist playlist = Podcast3900_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                Podcast3900.applyPlaylist(podcast, podcast.playlist);
                Podcast3900.refreshListAdapter(podcast, podcast.getListView());
                if (updateService) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.updatePlaylist();
                }
                podcast.invalidateOptionsMenu();
            }
            // Runs whether or not a playlist came back, so the spinner started by expandPlaylist
            // stops after every EXPANDED result.
            podcast.hideRefreshProgress();
        } else if (!"com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev236075.app245542.Podcast3900.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a name that is not in
                // PlaylistStatus. Of the known statuses, only ERROR_EXPANDING has any effect here.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
