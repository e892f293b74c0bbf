/*
 * Refreshes the episode's status display. Playback state wins, checked as playing then paused;
 * otherwise the cache service's state for the current URI is shown. Menu visibility is updated
 * afterwards in every case.
 */
package com.mivorio.dev236075.app245542;

final class StatusClearRunnable
  implements Runnable
{
  final Podcast3903_Episode$AudioCacheServiceReceiver receiver;

  StatusClearRunnable(Podcast3903_Episode$AudioCacheServiceReceiver paramAudioCacheServiceReceiver)
  {
    this.receiver = paramAudioCacheServiceReceiver;
  }

  @Override
  public final void run()
  {
    if (this.receiver.episode.audioService != null)
    {
      if (this.receiver.episode.audioService.isPlaying())
        this.receiver.episode.showStatus(CacheStatus.PLAYING);
      else if (this.receiver.episode.audioService.isPaused())
        this.receiver.episode.showStatus(CacheStatus.PAUSED);
      else if (this.receiver.episode.audioCacheService != null)
        this.receiver.episode.showStatus(this.receiver.episode.audioCacheService.getState(this.receiver.episode.getCurrentUri()));
    }
    else if (this.receiver.episode.audioCacheService != null)
    {
      // With no audio service only the cache state is used; if neither service exists, the status
      // is left unchanged.
      this.receiver.episode.showStatus(this.receiver.episode.audioCacheService.getState(this.receiver.episode.getCurrentUri()));
    }
    this.receiver.episode.updateMenuVisibility();
  }
}
