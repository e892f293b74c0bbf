/*
 * Keeps the Podcast3915_Episode given at construction and calls pausePlayback on it for every
 * click, ignoring the clicked view.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Pause button, delegating straight to pausePlayback.
 */
final class PauseClickListener8 implements View.OnClickListener {

    final Podcast3915_Episode episode;

    PauseClickListener8(final Podcast3915_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(final View v) {
        episode.pausePlayback();
    }
}
