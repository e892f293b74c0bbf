/*
 * When the attached dialog is cancelled, stops a pending track info task with interruption, resets
 * the scroll, clears the task reference and removes dialog 3. If there is no task, it does
 * nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class MetadataCancelListener
  implements DialogInterface.OnCancelListener
{
  final Podcast3904 podcast;

  MetadataCancelListener(Podcast3904 paramPodcast3904)
  {
    this.podcast = paramPodcast3904;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.podcast.trackInfoTask != null)
    {
      this.podcast.trackInfoTask.cancel(true);
      Podcast3904.resetTrackInfoScroll(this.podcast);
      Podcast3904.clearTrackInfoTask(this.podcast);
      this.podcast.removeDialog(3);
    }
  }
}
