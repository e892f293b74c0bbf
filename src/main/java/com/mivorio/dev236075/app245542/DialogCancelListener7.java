/*
 * Cancel handler that clears showingTrackInfo on the podcast screen, so a dismissed dialog is no
 * longer marked as shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogCancelListener7 implements DialogInterface.OnCancelListener
{
    final Podcast3896 podcast;

   DialogCancelListener7(Podcast3896 podcast)
   {
      this.podcast = podcast;
   }

   public final void onCancel(DialogInterface dialog)
   {
       this.podcast.showingTrackInfo = false;
   }
}
