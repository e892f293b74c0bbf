/*
 * Binds the Podcast3897 screen to the audio player service. On connect it resets the progress
 * views and reconciles playlists, adopting a matching one or installing the screen's own when the
 * player has none. It then applies the screen's shuffle mode, refreshes the views and carries out
 * a pending playback sync. The options menu is rebuilt on every connect.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection
{
    final Podcast3897 podcast;

  PlayerServiceConnection3(Podcast3897 podcast) {
    this.podcast = podcast;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
      // serviceBound is set before the null check, so it is true even when the cast gives null.
      this.podcast.serviceBound = true;
      this.podcast.resetProgress();
      if (this.podcast.playlist != null && this.podcast.audioService != null) {
          Playlist current = this.podcast.audioService.getPlaylist();
          if (current != null && current.size() != 0) {
              // A non-empty player playlist that differs is left alone; a matching one is adopted
              // and handed to the adapter.
              if (this.podcast.playlist.isSamePlaylist(current)) {
                  this.podcast.playlist = current;
                  this.podcast.audioService.updatePlaylist();
                  AudioService service = this.podcast.audioService;
                  // The player takes the screen's shuffle mode, not the other way round.
                  service.setShuffleMode(this.podcast.getShuffleMode());
                  this.podcast.getShuffleMode();
                  PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                  if (adapter != null) {
                      adapter.setPlaylist(current);
                  }
              }
          } else {
              // An empty or missing player playlist is replaced by this one.
              this.podcast.audioService.setPlaylist(this.podcast.playlist);
              this.podcast.audioService.updatePlaylist();
              AudioService service = this.podcast.audioService;
              service.setShuffleMode(this.podcast.getShuffleMode());
          }

          this.podcast.getShuffleMode();
          this.podcast.refreshPlaybackViews();
          // When pendingPlaybackSync is set, playback is synced and then resumed; the flag is not
          // cleared here.
          if (this.podcast.pendingPlaybackSync) {
              this.podcast.syncPlayback();
              this.podcast.resumePlayback();
          }
      }

      this.podcast.invalidateOptionsMenu();
  }

  public final void onServiceDisconnected(ComponentName name) {
      this.podcast.serviceBound = false;
  }
}
