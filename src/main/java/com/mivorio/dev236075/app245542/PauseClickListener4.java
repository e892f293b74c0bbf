/*
 * Keeps one Podcast3921_Episode and calls its pausePlayback on every click. The constructor taking
 * an extra byte is the only one reachable from outside the class.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

// Podcast3921_Episode's own PauseClickListener4, written on Podcast3917_Episode's ActionClickListener.
/**
 * Pauses playback on click.
 */
final class PauseClickListener4 implements View.OnClickListener {
    final Podcast3921_Episode episode;

    private PauseClickListener4(Podcast3921_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored and only reaches the private constructor.
     */
    PauseClickListener4(Podcast3921_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is not used; every click gives the same call.
        episode.pausePlayback();
    }
}
