/*
 * Reconciles Podcast3911_Episode's playlist with AudioService's when the player binds. With no
 * local playlist, it adopts the service's playlist only if it is non-empty, the service status is
 * PLAYER_TYPE and the playlist's owner class or owner name matches this episode class. It then
 * loads that playlist's current index. With a local playlist, it takes the service's copy when the
 * two match, and otherwise pushes its own unless the service is preparing, playing or paused. It
 * then refreshes the menu and stops the pulse when the service is paused on this same track.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection4 implements ServiceConnection {
  final Podcast3911_Episode episode;

  EpisodePlayerConnection4(Podcast3911_Episode episode) {
    this.episode = episode;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
    if (this.episode.audioService == null) {
      return;
    }

    episode.audioServiceBound = true;
    episode.refreshSeekBar();
    if (episode.playlist == null) {
      Playlist playlist = episode.audioService.getPlaylist();
      if (playlist != null && playlist.getCount() > 0 && episode.audioService.getStatus() == AudioService.PLAYER_TYPE) {
        boolean match = false;
        String episodeClass = episode.getClass().getName();
        if (episodeClass.equals(playlist.getOwnerClassName())) {
          match = true;
        }

        // Example: a playlist whose owner class name differs but whose owner name is a substring
        // of this class's name is still adopted.
        if (!match && !episodeClass.contains(playlist.getOwnerName())) {
          return;
        }

        episode.playlist = playlist;
        this.episode.loadTrack(episode.playlist.getCurrentIndex());
      }
    } else {
      Playlist playlist = episode.audioService.getPlaylist();
      if (playlist != null && playlist.getCount() != 0) {
        if (episode.playlist.matches(playlist)) {
          episode.playlist = playlist;
        } else if (playlist.getState() != PlayerState.Preparing
            && playlist.getState() != PlayerState.Playing
            && playlist.getState() != PlayerState.Paused) {
          episode.audioService.setPlaylist(episode.playlist);
          episode.audioService.notifyPlaylistChanged();
        }
      } else {
        episode.audioService.setPlaylist(episode.playlist);
        episode.audioService.notifyPlaylistChanged();
      }

      episode.invalidateOptionsMenu();
      if (episode.audioService != null
          && episode.playlist.getCurrentIndex() == episode.currentTrackIndex
          && episode.audioService.playerState == PlayerState.Paused) {
        AudioItem item = episode.playlist.getCurrentItem();
        if (item != null) {
          if (item.isSameItem(episode.audioService.getCurrentItem())) {
            episode.stopPulse();
          }
        }
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
      episode.audioServiceBound = false;
      episode.audioService = null;
  }
}
