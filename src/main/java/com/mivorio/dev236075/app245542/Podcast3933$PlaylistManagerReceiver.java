/*
 * Applies playlist manager results to the Podcast3933 activity. A loaded or expanded playlist is
 * taken from Podcast3933_PlaylistManager.getCachedPlaylist, given repeat OFF and the activity's
 * current shuffle mode, synced with the audio service and shown. Only a loaded playlist is saved
 * again. A failed load falls back to expanding, and both a finished expansion and an expansion
 * error stop the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3933$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast3933 podcast;

    public Podcast3933$PlaylistManagerReceiver(Podcast3933 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before playlist is replaced. The service gets the new playlist only if it
            // had none or was on the activity's old playlist, so playback of an unrelated playlist
            // is left alone.
            boolean syncPlaylist = podcast.audioService != null &&
                    (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameAs(podcast.playlist));
            // Repeat is always reset to OFF here, whatever REPEAT_MODE holds in preferences.
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the old playlist's shuffle mode (or the service's, or
            // SEQUENTIAL) carries over.
            ShuffleMode shuffleMode = podcast.getShuffleMode();
            Playlist incomingPlaylist = Podcast3933_PlaylistManager.getCachedPlaylist();
            // When the manager has nothing cached, the activity keeps its current playlist
            // unchanged.
            if (incomingPlaylist != null) {
                podcast.playlist = incomingPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);

                // syncPlaylist carries the service's current track and player state into the new
                // playlist before refreshList draws it.
                podcast.syncPlaylist(podcast.playlist);
                podcast.refreshList(podcast.getListView());
                // Only the loaded branch saves; the expanded branch relies on
                // SAVE_AFTER_EXPANDING, which expandPlaylist sends with the request.
                podcast.savePlaylist();

                if (syncPlaylist) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.update();
                }
                // Rebuilds the options menu so its items are prepared again against the new
                // playlist.
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist, so a new one is built from resources; the result comes
            // back as PLAYLIST_EXPANDED or ERROR.
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean syncPlaylist = podcast.audioService != null &&
                    (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameAs(podcast.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getShuffleMode();
            Playlist incomingPlaylist = Podcast3933_PlaylistManager.getCachedPlaylist();
            if (incomingPlaylist != null) {
                podcast.playlist = incomingPlaylist;

                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);

                podcast.syncPlaylist(podcast.playlist);
                podcast.refreshList(podcast.getListView());

                if (syncPlaylist) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.update();
                }
                podcast.invalidateOptionsMenu();
            }
            // Runs even when nothing was cached, so the spinner never stays on after an expansion
            // result.
            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do.
        } else if ("com.mivorio.dev236075.app245542.Podcast3933.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    // Only an expansion error needs the spinner stopped; every other status is
                    // ignored.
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
