/*
 * Applies user drags of the episode's seek bar: it seeks the audio service when the service plays
 * this screen's track, updates the time text, and stores the position in the audio cache under the
 * current URL.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class SeekListener2
  implements SeekBar.OnSeekBarChangeListener
{
  final Podcast3904_Episode episode;

  SeekListener2(Podcast3904_Episode paramPodcast3904_Episode)
  {
    this.episode = paramPodcast3904_Episode;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Changes not made by the user, or made with no audio service, are ignored, so setProgress
    // calls never cause a seek.
    if ((paramBoolean) && (this.episode.audioService != null))
    {
      if ((this.episode.playlist != null) && (this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getCurrentIndex() == this.episode.trackIndex))
        this.episode.audioService.seekTo(paramInt);
      this.episode.setCurrentTime(TimeFormatter.formatTime(paramInt));
      // The cached position is written even when the service is on another track, so it can be
      // restored later.
      if (this.episode.audioCache != null)
        this.episode.audioCache.putInt(this.episode.getCurrentUrl(), paramInt);
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
