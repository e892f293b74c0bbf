/*
 * Clears the podcast's showingTrackInfo flag when the attached dialog is cancelled, marking the
 * track info as no longer shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Podcast3904 podcast;

  DialogCancelListener(Podcast3904 paramPodcast3904)
  {
    this.podcast = paramPodcast3904;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.podcast.showingTrackInfo = false;
  }
}
