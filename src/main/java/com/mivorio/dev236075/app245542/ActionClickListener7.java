/*
 * Click handler that starts playback on the held episode screen, passing that episode's stream
 * mode as it is at click time.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ActionClickListener7 implements View.OnClickListener
{
   final Podcast3896_Episode episode;

   private ActionClickListener7(Podcast3896_Episode episode)
   {
      this.episode = episode;
   }

   /**
    * The byte argument is ignored; this constructor only delegates.
    */
   ActionClickListener7(Podcast3896_Episode episode, byte unused)
   {
     this(episode);
   }

   public final void onClick(View view)
   {
      this.episode.playTrack(this.episode.streamMode);
   }
}
