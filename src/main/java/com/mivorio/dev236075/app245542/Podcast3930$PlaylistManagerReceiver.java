/*
 * Handles the results the playlist manager service broadcasts for the Podcast3930 screen. A load
 * or an expansion takes the manager's current playlist, forces repeat to OFF, keeps the screen's
 * shuffle mode, hands the playlist to the audio service and rebuilds the list. A load also saves
 * the playlist, while an expansion hides the refresh spinner. A load that produced nothing falls
 * back to expanding, and an expansion error hides the spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3930$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3930 activity;

    public Podcast3930$PlaylistManagerReceiver(Podcast3930 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean controlPlayerPlaylist = true;
            // This check runs before activity.playlist is replaced. The service keeps following
            // the playlist only if it is bound and either has no playlist or holds one that
            // isSameAs the one the activity showed before.
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)))
                controlPlayerPlaylist = false;

            // Repeat is reset to OFF on every load, whatever the stored REPEAT_MODE preference
            // says. Shuffle is read from the old playlist, or else the service, or else
            // SEQUENTIAL, before the swap, so it carries over.
            RepeatMode newRepeatMode = RepeatMode.OFF;
            ShuffleMode newShuffleMode = activity.getShuffleMode();

            // The manager passes the result through its static current-playlist slot. A null
            // result leaves the activity's state untouched.
            Playlist loadedPlaylist = Podcast3930_PlaylistManager.getCurrentPlaylist();

            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(newRepeatMode);
                activity.playlist.setShuffleMode(newShuffleMode);

                // syncServicePlaylist may return without handing anything over. The
                // controlPlayerPlaylist step below then hands the playlist to the service anyway
                // if the earlier check passed.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // savePlaylist sets the manager's current playlist again and starts a SAVE of
                // Podcast3930_playlist.json.
                activity.savePlaylist();

                if (controlPlayerPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                // The options menu is rebuilt so that goto_current_track visibility and the share
                // intent reflect the new playlist.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // This is the fallback when a load produced nothing. expandPlaylist builds the
            // playlist from assets and shows the refresh spinner until PLAYLIST_EXPANDED or ERROR
            // arrives.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean controlPlayerPlaylist = true;
            if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)))
                controlPlayerPlaylist = false;

            RepeatMode newRepeatMode = RepeatMode.OFF;
            ShuffleMode newShuffleMode = activity.getShuffleMode();

            Playlist loadedPlaylist = Podcast3930_PlaylistManager.getCurrentPlaylist();

            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(newRepeatMode);
                activity.playlist.setShuffleMode(newShuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());

                if (controlPlayerPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.invalidateOptionsMenu();
            }

            // The spinner is hidden even when no playlist came back, so it does not stay visible.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app245542.Podcast3930.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a status name that PlaylistStatus
                // does not declare.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }

                    // Other error statuses change nothing on this screen.
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
