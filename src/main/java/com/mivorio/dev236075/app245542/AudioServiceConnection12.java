/*
 * Receives the audio service's binder for a Podcast3904 screen and writes the service reference, a
 * bound flag and, where needed, the playlist back onto that screen. On connection it stores the
 * service, sets audioBound and refreshes playback state. It then reconciles the screen's playlist
 * with the service's, updates the controls, and may restore saved playback. Disconnection only
 * clears the flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Once the audio service binds, this screen's playlist and the service's are reconciled and
 * pending playback is synced.
 */
final class AudioServiceConnection12
  implements ServiceConnection
{
  /**
   * The screen whose fields the callbacks read and overwrite: audioService, audioBound and
   * playlist.
   */
  final Podcast3904 podcast;

  AudioServiceConnection12(Podcast3904 paramPodcast3904)
  {
    this.podcast = paramPodcast3904;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The casts require a ServiceBinder whose service is an AudioService; any other binder throws
    // ClassCastException here.
    this.podcast.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.podcast.audioBound = true;
    Podcast3904 localPodcast3904 = this.podcast;
    // Runs before the playlist check, so playback state is refreshed even when the screen has no
    // playlist.
    Podcast3904.refreshPlaybackState();
    if ((this.podcast.playlist != null) && (this.podcast.audioService != null))
    {
      Playlist localPlaylist = this.podcast.audioService.getPlaylist();
      // A missing or empty service playlist is replaced by this screen's, and the shuffle mode is
      // pushed to the service.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // Matching items mean this screen adopts the service's instance so both share one object;
        // different items leave both playlists unchanged.
        if (this.podcast.playlist.hasSameItems(localPlaylist))
        {
          this.podcast.playlist = localPlaylist;
          // After adoption the service refreshes its own list and takes the screen's shuffle mode.
          this.podcast.audioService.refreshPlaylist();
          AudioService localAudioService = this.podcast.audioService;
          Podcast3904 localPodcast39041 = this.podcast;
          localAudioService.setShuffleMode(this.podcast.getShuffleMode());
          Podcast3904 localPodcast39042 = this.podcast;
          this.podcast.getShuffleMode();
          // A null adapter skips the update; the playlist field is already switched.
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // setPlaylist must come before refreshPlaylist so that the refresh acts on the screen's
        // list.
        this.podcast.audioService.setPlaylist(this.podcast.playlist);
        this.podcast.audioService.refreshPlaylist();
        AudioService localAudioService = this.podcast.audioService;
        Podcast3904 localPodcast39041 = this.podcast;
        localAudioService.setShuffleMode(this.podcast.getShuffleMode());
      }
      Podcast3904 localPodcast39043 = this.podcast;
      this.podcast.getShuffleMode();
      // Controls are updated in every branch, including when the two playlists differ and neither
      // is changed.
      Podcast3904.updateControls(this.podcast);
      // Saved state is loaded and synced only when needsPlaybackSync is set, and only after the
      // playlists are reconciled.
      if (this.podcast.needsPlaybackSync)
      {
        Podcast3904.loadPlaybackState(this.podcast);
        Podcast3904.syncPlayback(this.podcast);
      }
    }
    // Runs even without a playlist, so the menu reflects the newly bound service.
    this.podcast.invalidateOptionsMenu();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag is cleared; audioService keeps its last reference.
    this.podcast.audioBound = false;
  }
}
