/*
 * Links Podcast3912 to AudioService. When a local playlist exists, a service with no playlist or
 * an empty one takes the local playlist. A service that already holds a matching playlist gives
 * its copy to the activity and the list adapter. In both cases cache availability is passed on,
 * while a playlist that is neither empty nor matching is left untouched. Playback state is then
 * refreshed and a pending resume plays the first track. The options menu is invalidated on every
 * connect.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5 implements ServiceConnection {
  final Podcast3912 podcast;

  PlayerServiceConnection5(Podcast3912 podcast) {
    this.podcast = podcast;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
    this.podcast.audioServiceBound = true;
    this.podcast.getShuffleMode();
    if (this.podcast.playlist != null && this.podcast.audioService != null) {
      Playlist playlist = this.podcast.audioService.getPlaylist();
      if (playlist == null || playlist.getCount() == 0) {
        this.podcast.audioService.setPlaylist(this.podcast.playlist);
        this.podcast.audioService.notifyPlaylistChanged();
        AudioService service = this.podcast.audioService;
        service.setCacheAvailable(Podcast3912.isCacheAvailable());
      } else if (this.podcast.playlist.matches(playlist)) {
        this.podcast.playlist = playlist;
        this.podcast.audioService.notifyPlaylistChanged();
        AudioService service2 = this.podcast.audioService;
        service2.setCacheAvailable(Podcast3912.isCacheAvailable());
        Podcast3912.isCacheAvailable();
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      Podcast3912.isCacheAvailable();
      Podcast3912.refreshPlaybackState(this.podcast);
      // The flag is cleared right after playing, so a later reconnect does not start playback
      // again.
      if (this.podcast.pendingResume) {
        Podcast3912.playFirstTrack(this.podcast);
        Podcast3912.clearPendingResume(this.podcast);
      }
    }

    this.podcast.invalidateOptionsMenu();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.podcast.audioServiceBound = false;
  }
}
