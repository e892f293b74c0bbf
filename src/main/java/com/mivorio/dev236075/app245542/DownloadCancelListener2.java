/*
 * Cancel handler for a pending track info task: it interrupts the task, refreshes and resets the
 * track info state and removes dialog 3.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DownloadCancelListener2 implements DialogInterface.OnCancelListener
{
    final Podcast3896 podcast;

  DownloadCancelListener2(Podcast3896 podcast) {
    this.podcast = podcast;
  }

  public final void onCancel(DialogInterface dialog) {
      // With no task, cancelling does nothing.
      if (this.podcast.trackInfoTask != null) {
          this.podcast.trackInfoTask.cancel(true);
          this.podcast.refreshTrackInfoDialog();
          this.podcast.resetTrackInfo();
          this.podcast.removeDialog(3);
      }

   }
}
