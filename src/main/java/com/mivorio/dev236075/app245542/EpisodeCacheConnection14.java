/*
 * Links Podcast3911_Episode to AudioCacheService. On connect it stores the service, requests the
 * cache file and updates the status of the current track. It also updates that track's time unless
 * the audio service is already on this track, then refreshes the menu. On disconnect it drops the
 * service reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection14 implements ServiceConnection {
  final Podcast3911_Episode episode;

  EpisodeCacheConnection14(Podcast3911_Episode episode) {
    this.episode = episode;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.episode.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    this.episode.cacheBound = true;
    // The bound flag is set before this check, so it stays true even when the binder yields no
    // service.
    if (this.episode.cacheService == null) {
      return;
    }

    this.episode.cacheService.requestCache("Podcast3911_cache.dat");
    // With no playlist the method returns here and the menu is not refreshed.
    if (this.episode.playlist == null) {
      return;
    }

    AudioItem track = this.episode.playlist.getItem(this.episode.currentTrackIndex);
    if (track != null) {
      this.episode.updateStatusFor(track.getUrl());
      if (episode.audioService != null) {
        boolean hasPlaylist = episode.playlist.isSameAs(episode.audioService.getPlaylist());
        boolean isCurrentTrack;
        if (hasPlaylist && episode.audioService.getCurrentTrackIndex() == episode.currentTrackIndex) {
          isCurrentTrack = true;
        } else {
          isCurrentTrack = false;
        }

        // The time of the track being played is kept by the audio service, so the cached time is
        // applied only to other tracks.
        if (!isCurrentTrack) {
          this.episode.updateTimeFor(track.getUrl());
        }
      } else {
        this.episode.updateTimeFor(track.getUrl());
      }
    }

    this.episode.updateMenuItems();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.episode.cacheBound = false;
    this.episode.cacheService = null;
  }
}
