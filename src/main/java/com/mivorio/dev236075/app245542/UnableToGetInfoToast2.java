/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the podcast screen as context.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class UnableToGetInfoToast2 implements Runnable
{
    final Podcast3896 podcast;

   UnableToGetInfoToast2(Podcast3896 podcast)
   {
      this.podcast = podcast;
   }

   public final void run()
   {
       this.podcast.removeDialog(3);
       Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
