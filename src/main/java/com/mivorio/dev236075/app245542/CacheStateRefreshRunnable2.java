/*
 * Updates the episode screen's status text and menu items from the bound services, where playing
 * or paused state from the audio service wins over the cached state of the current file URL.
 */
package com.mivorio.dev236075.app245542;

final class CacheStateRefreshRunnable2 implements java.lang.Runnable {
  final Podcast3911_Episode$AudioCacheServiceReceiver receiver;

  CacheStateRefreshRunnable2(Podcast3911_Episode$AudioCacheServiceReceiver receiver) {
    this.receiver = receiver;
  }

  @Override // java.lang.Runnable
  public final void run() {
    if (receiver.activity.audioService != null) {
      if (receiver.activity.audioService.isPlaying()) {
        receiver.activity.setStatusText(CacheStatus.PLAYING);
      } else if (receiver.activity.audioService.isPaused()) {
        receiver.activity.setStatusText(CacheStatus.PAUSED);
      } else if (receiver.activity.cacheService != null) {
        receiver.activity.setStatusText(receiver.activity.cacheService.getState(receiver.activity.getCurrentFileUrl()));
      }
    } else if (receiver.activity.cacheService != null) {
      receiver.activity.setStatusText(receiver.activity.cacheService.getState(receiver.activity.getCurrentFileUrl()));
    }

    // Menu items are refreshed even when no service is bound.
    receiver.activity.updateMenuItems();
  }
}
