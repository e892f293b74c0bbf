/*
 * Scrolls the given view to the track info scroll offset saved on the podcast, with x kept at 0.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
   final ScrollView scroller;
   final Podcast3933 podcast;

   ScrollToPositionRunnable4(Podcast3933 podcast, ScrollView scroller) {
      this.podcast = podcast;
      this.scroller = scroller;
   }

   @Override
   public final void run() {
      this.scroller.scrollTo(0, this.podcast.trackInfoScrollY);
   }
}
