/*
 * A Runnable that returns a ScrollView to the vertical offset saved in Podcast3904's
 * trackInfoScrollY field.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollRunnable7
  implements Runnable
{
  final Podcast3904 podcast;
  final ScrollView scrollView;

  /**
   * Keeps both references. The offset itself is looked up only when run executes.
   */
  ScrollRunnable7(Podcast3904 paramPodcast3904, ScrollView paramScrollView)
  {
    this.podcast = paramPodcast3904;
    this.scrollView = paramScrollView;
  }

  @Override
  public final void run()
  {
    // The horizontal offset is always 0; only trackInfoScrollY is restored.
    this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
  }
}
