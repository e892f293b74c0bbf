/*
 * Applies the playlist manager's results to the list activity. A loaded or expanded playlist is
 * taken from the manager's shared current playlist, given the saved repeat mode and the activity's
 * shuffle mode, handed to the audio service, bound to the list, and the options menu is rebuilt; a
 * loaded one is also saved back. A failed load falls back to expanding, and a finished or failed
 * expansion stops the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3937$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3937 activity;

    public Podcast3937$PlaylistManagerReceiver(Podcast3937 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Podcast3937 activity = this.activity;
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the old playlist; a service holding no playlist counts as playing this one.
            final boolean wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            // Restore the play modes
            RepeatMode repeatMode = Podcast3937.getSavedRepeatMode();
            // getShuffleMode still reads the old playlist here, so the previous shuffle choice
            // carries over, while the repeat mode is reset to the saved default.
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = Podcast3937_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                // activity.playlist is set first so syncServicePlaylist compares the service's
                // list against the new one.
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Podcast3937.syncServicePlaylist(activity, activity.playlist);
                Podcast3937.attachListAdapter(activity, activity.getListView());

                // Only this branch saves; the expanded branch relies on the SAVE_AFTER_EXPANDING
                // extra that expandPlaylist puts on its request.
                activity.savePlaylist();

                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be used, so it is rebuilt from resources; expandPlaylist
            // starts the spinner that the EXPANDED or ERROR broadcast stops.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Check if activity was previously playing a playlist
            final boolean wasPlaying = (activity.audioService != null && (activity.audioService
                    .getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            // Restore the play modes
            RepeatMode repeatMode = Podcast3937.getSavedRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = Podcast3937_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Podcast3937.syncServicePlaylist(activity, activity.playlist);
                Podcast3937.attachListAdapter(activity, activity.getListView());

                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                activity.invalidateOptionsMenu();
            }
            // Runs even when the manager has no current playlist, so the spinner does not stay on
            // after an expansion broadcast.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app245542.Podcast3937.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent
                    .getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a status string that is not a
                // PlaylistStatus name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                case ERROR_EXPANDING: // Expansion failed
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
