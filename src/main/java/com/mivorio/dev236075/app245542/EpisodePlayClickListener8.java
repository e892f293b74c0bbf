package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Click listener for the pause playback button.
 * Delegates to pausePlayback() on the episode screen.
 */
final class EpisodePlayClickListener8 implements View.OnClickListener {

    final Podcast3914_Episode episode;

    /**
     * @param episode owning episode screen
     */
    private EpisodePlayClickListener8(final Podcast3914_Episode episode) {
        this.episode = episode;
    }

    /**
     * Constructor used by the episode screen.
     *
     * @param episode owning episode screen
     * @param unused  not used
     */
    EpisodePlayClickListener8(final Podcast3914_Episode episode, final byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(final View view) {
        episode.pausePlayback();
    }
}
