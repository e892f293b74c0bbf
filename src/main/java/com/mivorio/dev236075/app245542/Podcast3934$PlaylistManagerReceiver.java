/*
 * Applies results from the playlist manager service to the podcast list activity. Loaded and
 * expanded playlists arrive through the manager's static cached playlist, not the intent: the
 * receiver adopts it, sets repeat off and the activity's current shuffle mode, merges it with what
 * the audio service is playing and rebuilds the list. When the service held no playlist or the old
 * one, the new list is handed to the service. A failed load starts an expansion, and the end of an
 * expansion or an expansion error clears the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3934$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist field the handlers replace.
     */
    final Podcast3934 activity;

    public Podcast3934$PlaylistManagerReceiver(Podcast3934 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed against the old playlist before it is replaced: true when the bound service
            // has no playlist or holds the old one, so the new list can follow it to the service;
            // false when no service is bound.
            boolean wasPlaying = false;
            if (this.activity.audioService != null) {
                wasPlaying = (this.activity.audioService.getPlaylist() == null
                || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the playlist field is replaced, so the old playlist's shuffle mode
            // carries over; repeat starts at OFF and mergePlaylist may then copy the service's
            // repeat mode.
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            // The manager publishes its result through this static slot; null means nothing to
            // adopt and leaves the list as it is.
            Playlist templatePlaylist = Podcast3934_PlaylistManager.getCachedPlaylist();
            if (templatePlaylist != null) {
                this.activity.playlist = templatePlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);

                // Runs before updateList so the service's current track is already selected in the
                // new playlist when the rows are built.
                Podcast3934.mergePlaylist(this.activity, this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                // Loaded playlists are saved back through the manager; the expanded branch skips
                // this because expandPlaylist already asked the manager to save after expanding.
                this.activity.savePlaylist();
                if (wasPlaying) {
                    // wasPlaying can only be true when audioService was non-null at the check
                    // above.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepare();
                }
                // Rebuilds the options menu so items such as refresh and go-to-current-track match
                // the new playlist.
                this.activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist: the activity builds a template and asks the manager to
            // expand it, which answers later with PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same adoption steps as the loaded case, except that no save request follows.
            boolean wasPlaying = false;
            if (this.activity.audioService != null) {
                wasPlaying = (this.activity.audioService.getPlaylist() == null
                || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist templatePlaylist = Podcast3934_PlaylistManager.getCachedPlaylist();
            if (templatePlaylist != null) {
                this.activity.playlist = templatePlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);

                Podcast3934.mergePlaylist(this.activity, this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                if (wasPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepare();
                }
                this.activity.invalidateOptionsMenu();
            }

            // Runs even when no playlist was cached, so the spinner is cleared after every
            // expansion reply.
            this.activity.hideExpandProgress();
        } else if ("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.Podcast3934.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status names a PlaylistStatus constant; valueOf throws IllegalArgumentException
            // for any other string.
            String status = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus currentStatus = PlaylistStatus.valueOf(status);
                switch(currentStatus) {
                    // Only an expansion failure clears the spinner; other error statuses leave the
                    // screen unchanged.
                    case ERROR_EXPANDING:
                        this.activity.hideExpandProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
