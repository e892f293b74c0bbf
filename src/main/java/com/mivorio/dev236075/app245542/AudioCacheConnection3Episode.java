/*
 * Binds a Podcast3904_Episode screen to the audio cache service. On connect it keeps the service,
 * requests the per-screen cache file, refreshes the current track's cached status and, when
 * needed, its stored position, then updates the menu items. On disconnect it drops the reference
 * and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection3Episode
  implements ServiceConnection
{
  final Podcast3904_Episode episode;

  AudioCacheConnection3Episode(Podcast3904_Episode paramPodcast3904_Episode)
  {
    this.episode = paramPodcast3904_Episode;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The cast assumes the binder is a ServiceBinder; a different binder type throws
    // ClassCastException.
    this.episode.audioCache = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.episode.cacheServiceBound = true;
    if (this.episode.audioCache != null)
    {
      this.episode.audioCache.requestCache("Podcast3904_cache.dat");
      if (this.episode.playlist != null)
      {
        // If trackIndex yields no item, the status and position steps are skipped, but the menu is
        // still updated below.
        AudioItem localAudioItem = this.episode.playlist.getItem(this.episode.trackIndex);
        if (localAudioItem != null)
        {
          this.episode.updateStatusFromCache(localAudioItem.getUrl());
          if (this.episode.audioService != null)
          {
            // The saved position is only restored when the service is not on this track.
            if (!((this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getCurrentIndex() == this.episode.trackIndex)))
              this.episode.updateProgressFromCache(localAudioItem.getUrl());
          }
          else
            this.episode.updateProgressFromCache(localAudioItem.getUrl());
        }
        this.episode.updateMenuItems();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.episode.cacheServiceBound = false;
    this.episode.audioCache = null;
  }
}
