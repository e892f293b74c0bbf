/*
 * Each run toggles timeCurrentView between visible and invisible, with podcast.hasPendingLoad
 * holding the blink phase, so repeated runs make the current-time text blink.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkProgressRunnable implements Runnable {
  final Podcast3912 podcast;

  BlinkProgressRunnable(Podcast3912 podcast) {
    this.podcast = podcast;
  }

  @Override // java.lang.Runnable
  public final void run() {
    // Before the view exists nothing is shown and the phase is left unchanged.
    if (podcast.timeCurrentView == null) {
      return;
    }

    if (podcast.hasPendingLoad) {
      podcast.timeCurrentView.setVisibility(View.VISIBLE);
    } else {
      podcast.timeCurrentView.setVisibility(View.INVISIBLE);
    }

    podcast.hasPendingLoad = !podcast.hasPendingLoad;
  }
}
