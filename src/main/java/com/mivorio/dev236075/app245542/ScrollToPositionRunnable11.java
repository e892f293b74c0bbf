/*
 * Scrolls the given ScrollView to podcast.trackInfoScrollY, reading that value when it runs rather
 * than when it is built.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionRunnable11 implements Runnable {
  final Podcast3911 podcast;
  final ScrollView view;

  ScrollToPositionRunnable11(Podcast3911 podcast, ScrollView view) {
    this.podcast = podcast;
    this.view = view;
  }

  @Override // java.lang.Runnable
  public final void run() {
    this.view.scrollTo(0, podcast.trackInfoScrollY);
  }
}
