/*
 * Finishes the asynchronous playlist requests that Podcast3910 sends to
 * Podcast3910_PlaylistManager. For a loaded or expanded playlist, it takes the result from the
 * manager's static getter and gives it the activity's current shuffle order. It then syncs it with
 * the audio service, rebinds the list and refreshes the options menu. A failed load falls back to
 * expandPlaylist, and an expansion error hides the refresh spinner. The order inside each handler
 * matters, because the playing test must see the playlist before activity.playlist is replaced.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists delivered by the playlist manager, resetting repeat to OFF and reapplying the
 * play order.
 */
class Podcast3910$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast3910 activity;

    public Podcast3910$PlaylistManagerReceiver(Podcast3910 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        if ("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Checked before activity.playlist is replaced, so it compares against the old
            // playlist. A service with no playlist counts as playing this one.
            boolean isPlayingThisPlaylist = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null || 
                activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // At this point getPlayOrder still reads the outgoing playlist, so its shuffle order
            // carries over to the new one.
            ShuffleMode shuffleMode = activity.getPlayOrder();
            // The playlist arrives through the manager's static getter, not in the intent. If it
            // is null, nothing is replaced or rebound.
            Playlist playlist = Podcast3910_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // syncPlaylistToService copies the service's current track index and playback
                // position into the new playlist and assigns it to the service, unless the service
                // holds a different playlist.
                Podcast3910.syncPlaylistToService(activity, activity.playlist);
                activity.setupList(activity.getListView());
                // A loaded playlist is saved back right away.
                activity.savePlaylist();
                if (isPlayingThisPlaylist) {
                    // When the outgoing playlist was the one the service held, the new one is
                    // assigned again, followed by updateState.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updateState();
                }
                // Lets onPrepareOptionsMenu decide again whether the jump-to-current-track item is
                // visible.
                activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // If there is no saved playlist to load, it is built by expansion instead.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlayingThisPlaylist = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null || 
                activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist playlist = Podcast3910_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Podcast3910.syncPlaylistToService(activity, activity.playlist);
                activity.setupList(activity.getListView());
                // No save here, because expandPlaylist already asks for SAVE_AFTER_EXPANDING.
                if (isPlayingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updateState();
                }
                activity.invalidateOptionsMenu();
            }
            // Called even when the getter returned null, so the spinner started by expandPlaylist
            // always ends with this broadcast.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3910.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra carries the name of a PlaylistStatus constant.
            String statusMode = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (statusMode != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusMode);
                switch (status) {
                    // Only an expansion error changes this screen, by ending the spinner. Load and
                    // save errors change nothing here.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        // others not handled here
                        break;
                }
            }
        }
    }
}
