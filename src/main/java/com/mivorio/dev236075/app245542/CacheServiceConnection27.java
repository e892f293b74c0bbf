/*
 * Wires AudioCacheService into the playlist screen Podcast3904. On connect it stores the service
 * and bound flag on the screen and loads the screen's cache file. It lets the player use the cache
 * when the player plays this same playlist, hands the service to the list adapter and then
 * refreshes the controls. On disconnect it clears the flag and the screen's cache state, and takes
 * the cache away from the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playlist screen to the cache service and hands that service to the list adapter, which
 * uses it for each row's cache state.
 */
final class CacheServiceConnection27
  implements ServiceConnection
{
  final Podcast3904 podcast;

  CacheServiceConnection27(Podcast3904 paramPodcast3904)
  {
    this.podcast = paramPodcast3904;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.podcast.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.podcast.cacheBound = true;
    this.podcast.audioCacheService.requestCache("Podcast3904_cache.dat");
    Podcast3904 localPodcast3904 = this.podcast;
    this.podcast.getShuffleMode();
    // The null checks run first, so isSameAs is never called on a missing player or playlist; this
    // connection only ever switches the player's cache on, and disconnect leaves that setting as
    // it is.
    if ((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist())))
      this.podcast.audioService.setCacheAvailable(true);
    // With no adapter the cache is not handed over, but updateControls still runs.
    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
    if (localPlaylistAdapter != null)
      localPlaylistAdapter.setCache(this.podcast.audioCacheService);
    // Runs after the adapter has received the cache, so the controls see the bound service.
    Podcast3904.updateControls(this.podcast);
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.podcast.cacheBound = false;
    // Cache state on the screen is cleared through its own static helper after the flag is reset.
    Podcast3904.clearCacheState(this.podcast);
    Podcast3904 localPodcast3904 = this.podcast;
    this.podcast.getShuffleMode();
    // The adapter drops its cache so its rows stop reading from the disconnected service.
    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
    if (localPlaylistAdapter != null)
      localPlaylistAdapter.setCache((AudioCache)null);
  }
}
