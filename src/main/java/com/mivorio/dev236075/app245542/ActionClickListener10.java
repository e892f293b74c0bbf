/*
 * Click listener tied to one Podcast3911_Episode that starts playback on that episode, using the
 * episode's own play mode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ActionClickListener10 implements View.OnClickListener {
  final Podcast3911_Episode episode;

  private ActionClickListener10(Podcast3911_Episode episode) {
    this.episode = episode;
  }

  /**
   * The byte argument is ignored; this constructor only forwards to the private one.
   */
  ActionClickListener10(Podcast3911_Episode episode, byte unused) {
    this(episode);
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    // Each click passes the current playMode to startPlayback.
    episode.startPlayback(episode.playMode);
  }
}
