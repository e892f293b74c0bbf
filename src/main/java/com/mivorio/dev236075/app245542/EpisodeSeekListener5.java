/*
 * Handles user drags of the episode's seek bar. The audio service seeks only if it is on this
 * episode's playlist and track. Whenever a service is bound, the time text is updated and the
 * position is stored in the cache service under the current file URL.
 */
package com.mivorio.dev236075.app245542;

import android.widget.SeekBar;

final class EpisodeSeekListener5 implements SeekBar.OnSeekBarChangeListener {
  final Podcast3911_Episode episode;

  EpisodeSeekListener5(Podcast3911_Episode episode) {
    this.episode = episode;
  }

  @Override // android.widget.SeekBar.OnSeekBarChangeListener
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Progress set by code, such as by ProgressUpdateRunnable10, is ignored so it does not feed
    // back into seeking.
    if (!fromUser) {
      return;
    }

    if (episode.audioService == null) {
      return;
    }

    boolean samePlaylist = episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist());
    boolean isCurrent = samePlaylist && episode.audioService.getCurrentTrackIndex() == episode.currentTrackIndex;
    if (isCurrent) {
      episode.audioService.seekTo(progress);
    }

    episode.setCurrentTime(TimeFormatter.format(progress));
    if (episode.cacheService != null) {
      episode.cacheService.putInt(episode.getCurrentFileUrl(), progress);
    }
  }

  @Override // android.widget.SeekBar.OnSeekBarChangeListener
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override // android.widget.SeekBar.OnSeekBarChangeListener
  public final void onStopTrackingTouch(SeekBar seekBar) {
  }
}
