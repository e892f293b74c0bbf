package com.mivorio.dev236075.app245542;

/**
 * Each run flips currentTimeText between visible and invisible and toggles cacheServiceReady, which holds
 * the phase.
 */
final class BlinkIndicatorRunnable2 implements java.lang.Runnable {
  final Podcast3911_Episode episode;

  BlinkIndicatorRunnable2(Podcast3911_Episode episode) {
    this.episode = episode;
  }

  @Override // java.lang.Runnable
  public final void run() {
    if (episode.currentTimeText == null) {
      return;
    }

    if (episode.cacheServiceReady) {
      episode.currentTimeText.setVisibility(android.view.View.VISIBLE);
    } else {
      episode.currentTimeText.setVisibility(android.view.View.INVISIBLE);
    }

    episode.cacheServiceReady = !episode.cacheServiceReady;
  }
}
