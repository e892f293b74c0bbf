/*
 * A click on any dialog button clears Podcast3911's showingTrackInfo flag, the same effect
 * CancelFlagListener2 has on cancel.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissFlagListener3 implements DialogInterface.OnClickListener {
  final Podcast3911 podcast;

  DismissFlagListener3(Podcast3911 podcast) {
    this.podcast = podcast;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialog, int which) {
    podcast.showingTrackInfo = false;
  }
}
