/*
 * Cancelling a dialog clears Podcast3911's showingTrackInfo flag, so the track-info dialog no
 * longer counts as showing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {
  final Podcast3911 podcast;

  CancelFlagListener2(Podcast3911 podcast) {
    this.podcast = podcast;
  }

  @Override // android.content.DialogInterface.OnCancelListener
  public final void onCancel(DialogInterface dialog) {
    podcast.showingTrackInfo = false;
  }
}
