/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class PodcastTrackInfoFailure implements Runnable {
   private final Podcast3894 podcast;
   
   PodcastTrackInfoFailure(final Podcast3894 podcast) {
      this.podcast = podcast;
   }
   
   @Override
   public void run() {
      podcast.removeDialog(3);
      Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
