/*
 * Failure path of a track info request on Podcast3904, held as a Runnable; its one field owns
 * dialog 3 and gives the toast its Context.
 */
package com.mivorio.dev236075.app245542;

import android.widget.Toast;

final class TrackInfoErrorRunnable11
  implements Runnable
{
  final Podcast3904 podcast;

  TrackInfoErrorRunnable11(Podcast3904 paramPodcast3904)
  {
    this.podcast = paramPodcast3904;
  }

  @Override
  public final void run()
  {
    // Removes dialog 3 and then shows a long toast; the track-info fields stay as they were.
    this.podcast.removeDialog(3);
    Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
  }
}
