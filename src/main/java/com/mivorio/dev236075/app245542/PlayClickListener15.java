/*
 * Click listener that starts playback on its Podcast3903_Episode, using the episode's current
 * playbackMode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener15
  implements View.OnClickListener
{
  final Podcast3903_Episode episode;

  private PlayClickListener15(Podcast3903_Episode paramPodcast3903_Episode)
  {
    this.episode = paramPodcast3903_Episode;
  }

  /**
   * Other classes create the listener through this package-visible form because the one-argument
   * constructor is private; the byte value is ignored.
   */
  PlayClickListener15(Podcast3903_Episode paramPodcast3903_Episode, byte paramByte)
  {
    this(paramPodcast3903_Episode);
  }

  @Override
  public final void onClick(View paramView)
  {
    this.episode.startPlayback(this.episode.playbackMode);
  }
}
