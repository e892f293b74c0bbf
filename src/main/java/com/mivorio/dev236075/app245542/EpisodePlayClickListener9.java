/*
 * Click listener that calls the static Podcast3940_Episode.startPlayback with its episode and that
 * episode's playMode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Play button of Podcast3940_Episode: plays the shown track in the episode's playMode, read at
 * click time.
 */
final class EpisodePlayClickListener9 implements View.OnClickListener {
    final Podcast3940_Episode episode;

    EpisodePlayClickListener9(Podcast3940_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        // playMode is read here, so a change made after construction affects the next click.
        Podcast3940_Episode.startPlayback(this.episode, this.episode.playMode);
    }
}
