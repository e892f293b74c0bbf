/*
 * Binds the episode screen to the audio cache service. On connect it loads the cache file and
 * updates the cache status of the episode's track. It then restores that track's saved position
 * unless the player is already on it, and updates the menu. On disconnect it drops the service
 * reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection7 implements ServiceConnection
{
    final Podcast3896_Episode episode;

  EpisodeCacheConnection7(Podcast3896_Episode episode)
   {
      this.episode = episode;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder)
   {
      this.episode.audioCache = (AudioCacheService) ((ServiceBinder)binder).getService();
      this.episode.audioCacheBound = true;
      // A null service still leaves audioCacheBound true, but no cache work is done.
      if(this.episode.audioCache != null)
      {
          this.episode.audioCache.requestCache("Podcast3896_cache.dat");
          if(this.episode.playlist != null)
          {
             AudioItem item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
             if(item != null)
             {
                 this.episode.updateCacheStatus(item.getUrl());
                 boolean isCurrent = false;
               // isCurrent needs the player to hold the same playlist and sit at this episode's
               // track index; with no player it stays false, so the saved position is restored.
               if(this.episode.audioService != null)
               {
                  isCurrent = this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist());
                  if(isCurrent)
                  {
                     if(this.episode.audioService.getCurrentIndex() != this.episode.currentTrackIndex)
                     {
                        isCurrent = false;
                     }
                     else
                     {
                        isCurrent = true;
                     }
                  }
               }

               // The saved position only applies when the player is not on this episode
               if(!isCurrent)
               {
                  this.episode.restoreSavedPosition(item.getUrl());
               }
             }

              this.episode.updateMenuItems();
          }
      }

   }

   public final void onServiceDisconnected(ComponentName name)
   {
      this.episode.audioCacheBound = false;
      this.episode.audioCache = null;
   }
}
