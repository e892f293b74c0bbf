/*
 * Button handler that clears showingTrackInfo on the podcast screen whichever button is pressed,
 * since the which argument is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogOkListener3 implements DialogInterface.OnClickListener
{
    final Podcast3896 podcast;

   DialogOkListener3(Podcast3896 podcast)
   {
      this.podcast = podcast;
   }

   public final void onClick(DialogInterface dialog, int which)
   {
       this.podcast.showingTrackInfo = false;
   }
}
