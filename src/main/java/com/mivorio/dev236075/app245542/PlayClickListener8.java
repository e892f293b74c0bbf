/*
 * Keeps the episode it was built with and calls pausePlayback on it for each click, whichever view
 * was clicked.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Play button handler that pauses playback through pausePlayback.
 */
final class PlayClickListener8 implements View.OnClickListener {
    final Podcast3936_Episode episode;

    PlayClickListener8(Podcast3936_Episode podcast3936_Episode) {
        this.episode = podcast3936_Episode;
    }

    @Override
    public final void onClick(View v) {
        this.episode.pausePlayback();
    }
}
