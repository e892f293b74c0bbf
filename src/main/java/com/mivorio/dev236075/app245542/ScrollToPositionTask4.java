/*
 * Runnable that scrolls the given view to the vertical offset in trackInfoScrollY, read when it
 * runs rather than when it is posted.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable
{
    final Podcast3896 podcast;
    final ScrollView view;

   ScrollToPositionTask4(Podcast3896 podcast, ScrollView view)
   {
      this.podcast = podcast;
      this.view = view;
   }

   public final void run()
   {
       this.view.scrollTo(0, this.podcast.trackInfoScrollY);
   }
}
