/*
 * Click handler that calls pausePlayback on the held episode screen for each click; the byte
 * constructor argument is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener12 implements View.OnClickListener
{
    final Podcast3896_Episode episode;

   private PlayClickListener12(Podcast3896_Episode episode)
   {
      this.episode = episode;
   }

   PlayClickListener12(Podcast3896_Episode episode, byte unused)
   {
     this(episode);
   }

   public final void onClick(View view)
   {
      this.episode.pausePlayback();
   }
}
