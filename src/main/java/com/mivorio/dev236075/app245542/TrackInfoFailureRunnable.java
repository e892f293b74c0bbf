/*
 * Does the same as TrackInfoErrorRunnable8 for Podcast3912: removes dialog 3 and shows
 * unable_to_get_track_info as a long toast.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
  final Podcast3912 podcast;

  TrackInfoFailureRunnable(Podcast3912 podcast) {
    this.podcast = podcast;
  }

  @Override // java.lang.Runnable
  public final void run() {
    podcast.removeDialog(3);
    Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
