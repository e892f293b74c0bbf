/*
 * Returns a ScrollView to the vertical offset saved on Podcast3894 each time the task runs.
 */
package com.mivorio.dev236075.app245542;

import android.widget.ScrollView;

/**
 * Reads podcast.scrollY when run, not at construction. The x offset is always 0.
 */
final class ScrollRunnable6 implements Runnable {
   /**
    * Holds the activity itself rather than a copied number, so its current trackInfoScrollY is
    * used.
    */
   private final Podcast3894 podcast;
   private final ScrollView scrollView;
   
   ScrollRunnable6(final Podcast3894 podcast, final ScrollView scrollView) {
      this.podcast = podcast;
      this.scrollView = scrollView;
   }
   
	@Override
	public void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}

}
