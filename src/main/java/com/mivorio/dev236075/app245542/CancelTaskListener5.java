/*
 * When the dialog is cancelled, any running track info task is cancelled with interruption
 * allowed. The task and the gathered track info are then cleared, and dialog 3 is removed.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskListener5 implements DialogInterface.OnCancelListener {
   final Podcast3933 podcast;

   CancelTaskListener5(Podcast3933 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.podcast.trackInfoTask != null) {
         this.podcast.trackInfoTask.cancel(true);
         Podcast3933.clearTrackInfoTask(this.podcast);
         Podcast3933.clearTrackInfo(this.podcast);
         this.podcast.removeDialog(3);
      }
   }
}
