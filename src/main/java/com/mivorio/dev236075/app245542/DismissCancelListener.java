/*
 * When a dialog using this listener is cancelled, clears the podcast's showingTrackInfo flag, the
 * same effect DismissClickListener has on a button press.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
   final Podcast3933 podcast;

   DismissCancelListener(Podcast3933 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.podcast.showingTrackInfo = false;
   }
}
