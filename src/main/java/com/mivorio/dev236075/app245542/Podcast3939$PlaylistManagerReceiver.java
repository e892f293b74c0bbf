/*
 * Applies the playlist manager's load, expand and error results to the list screen. A loaded or
 * expanded playlist replaces the activity's playlist, keeps the current shuffle mode, forces
 * repeat off, and is pushed to the audio service and the list adapter. A failed load falls back to
 * a fresh expansion, and a failed expansion only stops the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3939$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast3939 activity;

    public Podcast3939$PlaylistManagerReceiver(Podcast3939 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();
        if("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced, so it compares against the old one: it
            // stays true only when a service is bound and its playlist is null or the same as the
            // one on screen. A service playing some other list is therefore not repointed.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the assignment below, so the shuffle mode of the outgoing playlist (or
            // else the service's, or else SEQUENTIAL) carries over to the new one.
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist newPlaylist = Podcast3939_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                // Only the load path writes the playlist back here; the expand request already
                // asks the manager to save after expanding.
                this.activity.savePlaylist();
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }

                this.activity.invalidateOptionsMenu();
            }
        } else if("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist, so a new expansion is requested; its result returns as
            // PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        } else if("com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = this.activity.getShuffleMode();
            Playlist newPlaylist = Podcast3939_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }

                this.activity.invalidateOptionsMenu();
            }

            // Stops the spinner that expandPlaylist started, whether or not a playlist was
            // available.
            this.activity.hideRefreshProgress();
        } else if(!"com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev236075.app245542.Podcast3939.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if(statusText != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant. Only ERROR_EXPANDING stops the refresh spinner; other statuses change
                // nothing.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch(status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
