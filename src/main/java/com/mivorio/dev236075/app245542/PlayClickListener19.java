/*
 * Click listener that pauses playback on its Podcast3911_Episode, whatever view was clicked.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener19 implements View.OnClickListener {
  final Podcast3911_Episode episode;

  private PlayClickListener19(Podcast3911_Episode episode) {
    this.episode = episode;
  }

  /**
   * The byte argument is ignored; this constructor only forwards to the private one.
   */
  PlayClickListener19(Podcast3911_Episode episode, byte unused) {
    this(episode);
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    episode.pausePlayback();
  }
}
