/*
 * Applies Podcast3920_PlaylistManager results to the list screen. A loaded or expanded playlist is
 * fetched from the manager's static current playlist and given repeat OFF plus the screen's
 * shuffle mode. It is then pushed to AudioService and shown in the list, and the options menu is
 * rebuilt. A failed load starts an expansion instead, an expansion error only hides the refresh
 * spinner, and saved notifications are ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3920$PlaylistManagerReceiver
 extends BroadcastReceiver {
    final Podcast3920 activity;

    public Podcast3920$PlaylistManagerReceiver(Podcast3920 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean playlistChanged;
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // True when a service is bound and its playlist is either null or matches the
            // activity's playlist before replacement. It is computed before the field is
            // overwritten, and when true the service is handed the new playlist again after
            // updateServicePlaylist. With no service it is false, so the audioService calls below
            // never run on null.
            playlistChanged = !(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            // The static current playlist may be null; the activity then keeps its old playlist
            // and the menu is not rebuilt.
            Playlist newPlaylist = Podcast3920_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.refreshListView(this.activity.getListView());
                // Only the load path saves back to storage; the expand request built by
                // expandPlaylist already carries SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if (playlistChanged) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved copy came back, so an expansion is requested from the resource
            // arrays; its reply arrives as PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            playlistChanged = !(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist newPlaylist = Podcast3920_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.refreshListView(this.activity.getListView());
                if (playlistChanged) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
            // Runs even when no playlist came back, so the spinner started by expandPlaylist stops
            // in every case.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev236075.app245542.Podcast3920.PlaylistManager.broadcast.ERROR".equals(action)) {
                String fromStatus = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
                if (fromStatus != null) {
                    // valueOf throws for a STATUS string that is not a PlaylistStatus name; only
                    // ERROR_EXPANDING has a visible effect.
                    switch (PlaylistStatus.valueOf(fromStatus)) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

}
