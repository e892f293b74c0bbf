/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static slot and given the activity's repeat and shuffle modes. It is then
 * pushed to the audio service, shown in the list and reflected in the options menu, and a loaded
 * one is also saved back. A missing saved playlist starts an expansion, and an expansion error
 * clears the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3916$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3916 activity;

    public Podcast3916$PlaylistManagerReceiver(Podcast3916 activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the activity's playlist is replaced, so it compares against
            // the old list. It is true when the service is bound and either has no playlist or
            // holds the one on screen, and only then is the new list forced onto the service
            // below.
            boolean isPlayingPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();

            Playlist p = Podcast3916_PlaylistManager.getPlaylist();

            // A null result leaves the activity's playlist and list unchanged.
            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                // Saving right away stores the freshly loaded list with the activity's modes
                // applied.
                activity.savePlaylist();

                if (isPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncState();
                }

                activity.invalidateOptionsMenu();
            }

        } else if ("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no usable saved copy, an expansion starts, and its result arrives as
            // PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlayingPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();

            Playlist p = Podcast3916_PlaylistManager.getPlaylist();

            if (p != null) {
                activity.playlist = p;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                if (isPlayingPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncState();
                }

                activity.invalidateOptionsMenu();
            }
            // The spinner started by expandPlaylist is hidden even when no playlist came back.
            // There is no save here, because expandPlaylist asks the manager to save after
            // expanding.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev236075.app245542.Podcast3916.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");

            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a name outside PlaylistStatus, and
                // only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch(status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
