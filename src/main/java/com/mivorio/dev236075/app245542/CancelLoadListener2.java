/*
 * Cancelling the dialog cancels Podcast3911's current task with interruption, refreshes and resets
 * the track-info state and removes dialog 3; with no current task it does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
  final Podcast3911 podcast;

  CancelLoadListener2(Podcast3911 podcast) {
    this.podcast = podcast;
  }

  @Override // android.content.DialogInterface.OnCancelListener
  public final void onCancel(DialogInterface dialog) {
    if (podcast.currentTask == null) {
      return;
    }

    podcast.currentTask.cancel(true);
    Podcast3911.refreshTrackInfoView(this.podcast);
    Podcast3911.resetTrackInfoState(this.podcast);
    podcast.removeDialog(3);
  }
}
