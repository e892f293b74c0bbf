/*
 * Reacts to the playlist manager's broadcasts for the podcast list activity. After a load or an
 * expansion, it takes the manager's current playlist and forces repeat off while keeping the
 * activity's shuffle mode. It then syncs that playlist into the audio service and redraws the
 * list. A failed load falls back to expanding the playlist from the resource arrays. An expansion,
 * and an ERROR broadcast whose status is ERROR_EXPANDING, both end the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3897$PlaylistManagerReceiver extends BroadcastReceiver {

  final Podcast3897 podcast;

  public Podcast3897$PlaylistManagerReceiver(Podcast3897 podcast) {
    this.podcast = podcast;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // wasPlaying must be computed before podcast.playlist is replaced, because it compares the
      // service's list with the old one. It is true when the service has no playlist, or when its
      // playlist matches the old list.
      boolean wasPlaying =
              podcast.audioService != null
                      && (podcast.audioService.getPlaylist() == null
                      || podcast.audioService.getPlaylist().matches(podcast.playlist));
      RepeatMode repeatMode = RepeatMode.OFF;
      ShuffleMode shuffleMode = podcast.getShuffleMode();

      final Playlist currentPlaylist =
              Podcast3897_PlaylistManager.getCurrentPlaylist();
      // A null current playlist leaves the activity untouched; in the expansion branch the spinner
      // is still hidden afterwards.
      if (currentPlaylist != null) {
        podcast.playlist = currentPlaylist;
        podcast.playlist.setRepeatMode(repeatMode);
        podcast.playlist.setShuffleMode(shuffleMode);
        // The playlist field must already point at the new list here, because syncServicePlaylist
        // compares the service's list against this field.
        podcast.syncServicePlaylist(podcast.playlist);

        podcast.updateListView(podcast.getListView());
        // Only the load path saves here. The expansion request sent by the activity already asks
        // the manager to save after expanding.
        podcast.savePlaylist();
        if (wasPlaying) {
          podcast.audioService.setPlaylist(podcast.playlist);
          podcast.audioService.updatePlaylist();
        }
        podcast.invalidateOptionsMenu();
      }
    } else if ("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
      // If a playlist cannot be loaded, expand one from our list of files
      podcast.expandPlaylist();
    } else if ("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
      boolean wasPlaying =
              podcast.audioService != null
                      && (podcast.audioService.getPlaylist() == null
                      || podcast.audioService.getPlaylist().matches(podcast.playlist));
      RepeatMode repeatMode = RepeatMode.OFF;
      ShuffleMode shuffleMode = podcast.getShuffleMode();

      final Playlist currentPlaylist =
              Podcast3897_PlaylistManager.getCurrentPlaylist();
      if (currentPlaylist != null) {
        podcast.playlist = currentPlaylist;
        podcast.playlist.setRepeatMode(repeatMode);
        podcast.playlist.setShuffleMode(shuffleMode);
        podcast.syncServicePlaylist(podcast.playlist);

        podcast.updateListView(podcast.getListView());
        if (wasPlaying) {
          podcast.audioService.setPlaylist(podcast.playlist);
          podcast.audioService.updatePlaylist();
        }

        podcast.invalidateOptionsMenu();
      }

      // The spinner is hidden even when no playlist came back, so a failed expansion does not
      // leave it spinning.
      podcast.hideRefreshProgress();
    } else if ("com.mivorio.dev236075.app245542.Podcast3897.PlaylistManager.broadcast.ERROR".equals(action)) {
      final String statusText =
              intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
      if (statusText != null) {
        // valueOf throws IllegalArgumentException for a status text that is not a PlaylistStatus
        // constant name. Of the valid statuses, only ERROR_EXPANDING changes anything.
        final PlaylistStatus status =
                PlaylistStatus.valueOf(statusText);
        switch (status) {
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
