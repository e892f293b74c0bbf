/*
 * Resets Podcast3904's showingTrackInfo when any dialog button is clicked.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogClickListener5
  implements DialogInterface.OnClickListener
{
  final Podcast3904 podcast;

  DialogClickListener5(Podcast3904 paramPodcast3904)
  {
    this.podcast = paramPodcast3904;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Any button clears the flag, whichever button was pressed.
    this.podcast.showingTrackInfo = false;
  }
}
