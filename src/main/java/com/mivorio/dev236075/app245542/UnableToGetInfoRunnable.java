/*
 * Closes dialog 3 and shows a long toast (duration 1, LENGTH_LONG) saying the track info could not
 * be fetched.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
   final Podcast3933 podcast;

   UnableToGetInfoRunnable(Podcast3933 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void run() {
      this.podcast.removeDialog(3);
      Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
   }
}
