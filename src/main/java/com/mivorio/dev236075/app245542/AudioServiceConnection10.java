/*
 * Binds a Podcast3904_Episode screen to the audio playback service and reconciles the two
 * playlists. When the screen has a playlist, it adopts the service's list if the items match. It
 * pushes its own list when the service's list is missing or empty, or when the service is not
 * preparing, playing or paused. Without a screen playlist, it may take over the service's list and
 * show its current track. Disconnecting clears the flag and the reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection10
  implements ServiceConnection
{
  final Podcast3904_Episode episode;

  AudioServiceConnection10(Podcast3904_Episode paramPodcast3904_Episode)
  {
    this.episode = paramPodcast3904_Episode;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.episode.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    // The bound flag is set only when getService returns a service.
    if (this.episode.audioService != null)
    {
      this.episode.audioServiceBound = true;
      this.episode.updateProgress();
      if (this.episode.playlist != null)
      {
        Playlist localPlaylist = this.episode.audioService.getPlaylist();
        if ((localPlaylist != null) && (localPlaylist.size() != 0))
        {
          // With the same items, the screen takes the service's Playlist object instead of pushing
          // its own.
          if (this.episode.playlist.hasSameItems(localPlaylist))
          {
            this.episode.playlist = localPlaylist;
          }
          else if ((localPlaylist.getState() != PlayerState.Preparing) && (localPlaylist.getState() != PlayerState.Playing) && (localPlaylist.getState() != PlayerState.Paused))
          {
            this.episode.audioService.setPlaylist(this.episode.playlist);
            this.episode.audioService.refreshPlaylist();
          }
        }
        else
        {
          // A missing or empty service playlist is always replaced by the screen's list.
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.refreshPlaylist();
        }
        this.episode.invalidateOptionsMenu();
        // pauseTicker is called only when the service is paused on the track this screen shows and
        // its current item matches the screen's current item.
        if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && (this.episode.audioService.state == PlayerState.Paused))
        {
          AudioItem localAudioItem = this.episode.playlist.getCurrentItem();
          if ((localAudioItem != null) && (localAudioItem.isSameAs(this.episode.audioService.getCurrentItem())))
            this.episode.pauseTicker();
        }
      }
      else
      {
        // Adopt the service's playlist when it was started from this screen.
        Playlist localPlaylist = this.episode.audioService.getPlaylist();
        if ((localPlaylist != null) && (localPlaylist.size() > 0) && (this.episode.audioService.getMode() == AudioService.PLAYER_TYPE))
        {
          String str = this.episode.getClass().getName();
          // A match on the full class name, or on the playlist's stored activity name, counts; the
          // screen then shows the service's current index.
          if ((str.equals(localPlaylist.getActivityClassName())) || (str.contains(localPlaylist.getActivityName())))
          {
            this.episode.playlist = localPlaylist;
            Podcast3904_Episode.showTrack(this.episode, this.episode.playlist.getCurrentIndex());
          }
        }
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.episode.audioServiceBound = false;
    this.episode.audioService = null;
  }
}
