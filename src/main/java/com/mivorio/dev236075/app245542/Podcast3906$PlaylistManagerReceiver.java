/*
 * Applies playlist manager service results to the Podcast3906 activity. When a playlist is loaded
 * or expanded, the receiver takes the manager's current playlist, forces repeat off and keeps the
 * activity's shuffle mode. It then hands the playlist to the audio service, rebinds the list
 * adapter and refreshes the options menu. A NOT_LOADED result falls back to requesting an
 * expansion; the later EXPANDED broadcast comes back here and clears the refresh spinner. Only the
 * load path, not the expand path, saves the playlist afterwards.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive intents broadcast by the playlist manager service.
 */
public class Podcast3906$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3906 podcast;

    public Podcast3906$PlaylistManagerReceiver(final Podcast3906 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentName = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentName)) {
            // Keep the service playing if it's playing the playlist for this activity.
            boolean restart = (podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));

            // Use the playlist that was loaded.
            RepeatMode repeat = RepeatMode.OFF;
            // The shuffle mode is read before the playlist is swapped, so it comes from the old
            // playlist when there was one.
            ShuffleMode shuffle = podcast.getShuffleMode();
            // A null current playlist means nothing is replaced. The service and the list stay as
            // they were, and no save is issued.
            Playlist newPlaylist = Podcast3906_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // The playlist is replaced only after restart was computed against the old one.
                // restart is true when the bound service has no playlist, or when its playlist is
                // the same playlist as the old one.
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(repeat);
                podcast.playlist.setShuffleMode(shuffle);

                // Copy the playlist state to the new playlist.
                podcast.updateServicePlaylist(podcast.playlist);

                podcast.updateListAdapter(podcast.getListView());

                // Save the playlist for the next refresh.
                podcast.savePlaylist();

                // Restart the playlist if it was playing for this activity.
                if (restart) {
                    // This runs after updateServicePlaylist and the adapter update. It points the
                    // service at the new playlist again whenever restart was set.
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }

                // Invalidate the options menu so it will update with the new playlist status.
                podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentName)) {
            podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentName)) {
            // Keep the service playing if it's playing the playlist for this activity.
            boolean restart = (podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)));

            // Use the playlist that was expanded.
            RepeatMode repeat = RepeatMode.OFF;
            ShuffleMode shuffle = podcast.getShuffleMode();
            Playlist newPlaylist = Podcast3906_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(repeat);
                podcast.playlist.setShuffleMode(shuffle);

                // Copy the playlist state to the new playlist.
                podcast.updateServicePlaylist(podcast.playlist);

                podcast.updateListAdapter(podcast.getListView());

                // Restart the playlist if it was playing for this activity.
                if (restart) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }

                // Invalidate the options menu so it will update with the new playlist status.
                podcast.invalidateOptionsMenu();
            }

            // The refresh progress is hidden even when no playlist was available, so the spinner
            // started by expandPlaylist does not stay on.
            podcast.hideRefreshProgress();
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentName)) {

        }
        else if ("com.mivorio.dev236075.app245542.Podcast3906.PlaylistManager.broadcast.ERROR".equals(intentName)) {
            String statusText = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant. Only ERROR_EXPANDING has an effect here, and it clears the refresh
                // spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
