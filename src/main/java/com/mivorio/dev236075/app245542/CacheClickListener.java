package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * A click starts playback of the shown track in the current playMode.
 */
final class CacheClickListener implements View.OnClickListener {
   final Podcast3933_Episode episode;

   private CacheClickListener(Podcast3933_Episode episode) {
      this.episode = episode;
   }

   /**
    * The byte argument is ignored and only selects this constructor.
    */
   CacheClickListener(Podcast3933_Episode podcast3933_Episode, byte b) {
      this(podcast3933_Episode);
   }

   @Override
   public final void onClick(View v) {
      this.episode.startPlayback(this.episode.playMode);
   }
}
