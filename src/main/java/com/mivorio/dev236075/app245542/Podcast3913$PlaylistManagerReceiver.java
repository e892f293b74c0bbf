/*
 * Handles results from the Podcast3913_PlaylistManager service. A loaded or expanded playlist
 * replaces the activity's playlist: it takes repeat mode OFF and the current shuffle mode, takes
 * over the service's current track and position, is rebound to the list, and goes to the bound
 * audio service when that service's playlist matched the old one. A playlist that could not be
 * loaded triggers an expansion. An expanding error hides the refresh spinner. The new playlist is
 * read from the manager's static holder, not from the intent.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3913$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3913 podcast;

    public Podcast3913$PlaylistManagerReceiver(Podcast3913 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RepeatMode repeatMode;
        ShuffleMode shuffleMode;
        Playlist playlist;
        String stringExtra = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(stringExtra)) {
            // matched is worked out before the playlist is replaced. It is true when the bound
            // service has no playlist or has one matching the activity's old playlist, and false
            // when no service is bound. Because of that false case, the matched branch below never
            // runs with a null audioService.
            boolean matched;
            if (this.podcast.audioService != null) {
                if (this.podcast.audioService.getPlaylist() != null) {
                    if (this.podcast.audioService.getPlaylist().matches(
                            this.podcast.playlist)) {
                        matched = true;
                    }
                    else {
                        matched = false;
                    }
                }
                else {
                    matched = true;
                }
            }
            else {
                matched = false;
            }
            // The shuffle mode is read while the old playlist is still in place, and
            // getShuffleMode prefers the playlist, so the new playlist inherits the old one's
            // shuffle setting.
            repeatMode = Podcast3913.getDefaultRepeatMode();
            shuffleMode = this.podcast.getShuffleMode();
            // A null result leaves the activity's existing playlist, adapter and menu untouched.
            playlist = Podcast3913_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.podcast.playlist = playlist;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffleMode);
                // syncServicePlaylist copies the service's current track and position into the new
                // playlist and hands it to the service; rebindListAdapter then points the list at
                // it and restores the saved scroll position.
                Podcast3913.syncServicePlaylist(this.podcast, this.podcast.playlist);
                Podcast3913.rebindListAdapter(this.podcast, this.podcast.getListView());

                // Only a freshly loaded playlist is saved from here; the expanded path relies on
                // the SAVE_AFTER_EXPANDING extra that expandPlaylist sends to the manager.
                this.podcast.savePlaylist();

                if (matched) {
                    this.podcast.audioService
                            .setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.updatePlaylist();
                }
                Podcast3913.isRestoreOnLoadEnabled();
                Podcast3913.isSeekBarEnabled();
                Podcast3913.isAutoPlayEnabled();
                this.podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(stringExtra)) {
            // When the stored playlist cannot be loaded, the activity builds it again through the
            // manager's expand action, which answers with PLAYLIST_EXPANDED or ERROR.
            this.podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(stringExtra)) {
            // The same match test as the loaded branch, taken before the playlist is replaced.
            boolean matched;
            if (this.podcast.audioService != null) {
                if (this.podcast.audioService.getPlaylist() != null) {
                    if (this.podcast.audioService.getPlaylist().matches(
                            this.podcast.playlist)) {
                        matched = true;
                    }
                    else {
                        matched = false;
                    }
                }
                else {
                    matched = true;
                }
            }
            else {
                matched = false;
            }
            repeatMode = Podcast3913.getDefaultRepeatMode();
            shuffleMode = this.podcast.getShuffleMode();
            playlist = Podcast3913_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.podcast.playlist = playlist;
                this.podcast.playlist.setRepeatMode(repeatMode);
                this.podcast.playlist.setShuffleMode(shuffleMode);
                Podcast3913.syncServicePlaylist(this.podcast, this.podcast.playlist);
                Podcast3913.rebindListAdapter(this.podcast, this.podcast.getListView());

                if (matched) {
                    this.podcast.audioService
                            .setPlaylist(this.podcast.playlist);
                    this.podcast.audioService.updatePlaylist();
                }
                Podcast3913.isAutoPlayEnabled();
                this.podcast.invalidateOptionsMenu();
            }
            // The spinner is hidden even when the manager returned no playlist, so a finished
            // expansion never leaves it running.
            this.podcast.hideRefreshProgress();
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(stringExtra)) {
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3913.PlaylistManager.broadcast.ERROR"
                .equals(stringExtra)) {
            // The STATUS extra holds a PlaylistStatus constant name; a name that is not a constant
            // makes valueOf throw and the broadcast is dropped.
            String stringExtra2 = intent
                    .getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (stringExtra2 != null) {
                PlaylistStatus playlistStatus;
                try {
                    playlistStatus = PlaylistStatus
                            .valueOf(stringExtra2);
                }
                catch (IllegalArgumentException e) {
                    return;
                }
                // Only an expanding failure changes the UI, by hiding the refresh spinner; other
                // statuses are ignored.
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    this.podcast
                            .hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }

    }
}
