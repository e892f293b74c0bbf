/*
 * Clears the podcast's showingTrackInfo flag when any button of the dialog is pressed, whichever
 * button it was.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
   final Podcast3933 podcast;

   DismissClickListener(Podcast3933 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.podcast.showingTrackInfo = false;
   }
}
