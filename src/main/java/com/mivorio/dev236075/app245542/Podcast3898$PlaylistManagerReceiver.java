/*
 * Applies results from the playlist manager service to the owning activity. On a load or an
 * expansion it takes the manager's current playlist, carries the shuffle mode over, resets repeat
 * to off, hands the list to the audio service and rebuilds the adapter. A failed load falls back
 * to expanding from resources. An expansion, or an error reported while expanding, clears the
 * refresh indicator.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3898$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast3898 activity;

    public Podcast3898$PlaylistManagerReceiver(Podcast3898 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Re-point the service afterwards only when it has no playlist or is playing the old one
            boolean isSameAsServicePlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isCurrentPlaylist(activity.playlist));
            // Repeat is always reset to off. Shuffle is read before the old playlist is replaced,
            // so it comes from the old list, else from the service, else it is SEQUENTIAL.
            RepeatMode currentRepeatMode = RepeatMode.OFF;
            ShuffleMode currentShuffleMode = activity.getShuffleMode();
            // The manager hands the result over through a static current playlist rather than
            // through the intent. A null result leaves the activity's playlist and views
            // untouched.
            Playlist loadedPlaylist = Podcast3898_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setShuffleMode(currentShuffleMode);
                Podcast3898.syncServicePlaylist(activity, activity.playlist);

                // Update the list view
                Podcast3898.refreshListAdapter(activity, activity.getListView());

                // A loaded list is written back to the same file. The expanded branch skips this
                // because expandPlaylist already asks the manager to save after expanding.
                activity.savePlaylist();

                // The check was made against the old list. So a service that had no list, or was
                // playing the old one, is pointed at the new list again after the sync.
                if (isSameAsServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                activity.invalidateOptionsMenu();
            }

        } else if ("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded from its file is rebuilt from the bundled
            // resources. The result comes back later as a separate expanded broadcast.
            activity.expandPlaylist();

        } else if ("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Re-point the service afterwards only when it has no playlist or is playing the old one
            boolean isSameAsServicePlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isCurrentPlaylist(activity.playlist));
            RepeatMode currentRepeatMode = RepeatMode.OFF;
            ShuffleMode currentShuffleMode = activity.getShuffleMode();
            Playlist expandedPlaylist = Podcast3898_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setShuffleMode(currentShuffleMode);
                Podcast3898.syncServicePlaylist(activity, activity.playlist);

                // Update the list view
                Podcast3898.refreshListAdapter(activity, activity.getListView());

                if (isSameAsServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                activity.invalidateOptionsMenu();
            }

            // Runs whether or not an expanded playlist was available, so each expanded broadcast
            // ends the refresh indicator.
            activity.hideRefreshProgress();

        } else if ("com.mivorio.dev236075.app245542.Podcast3898.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant. Only an expansion error ends the refresh indicator; other statuses are
                // ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                switch (status) {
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
