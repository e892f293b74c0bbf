/*
 * Keeps one Podcast3923_Episode and calls its pause on every click. The constructor taking an
 * extra byte is the only one reachable from outside the class.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

// Podcast3923_Episode's own PauseClickListener3, written on Podcast3917_Episode's ActionClickListener.
/**
 * Pauses playback on click.
 */
final class PauseClickListener3 implements View.OnClickListener {
    final Podcast3923_Episode episode;

    private PauseClickListener3(Podcast3923_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored and only reaches the private constructor.
     */
    PauseClickListener3(Podcast3923_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is not used; every click gives the same call.
        episode.pause();
    }
}
