/*
 * Routes a click on its view to the episode's pausePlayback method.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
   final Podcast3933_Episode episode;

   private PlayPauseClickListener(Podcast3933_Episode episode) {
      this.episode = episode;
   }

   /**
    * The byte argument is ignored; this constructor only forwards to the private one.
    */
   PlayPauseClickListener(Podcast3933_Episode podcast3933_Episode, byte b) {
      this(podcast3933_Episode);
   }

   @Override
   public final void onClick(View v) {
      this.episode.pausePlayback();
   }
}
