package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Click listener for the play/stream button.
 * Delegates to startPlayback() with the episode's screen-specific play mode.
 */
final class EpisodeActionClickListener8 implements View.OnClickListener {

    final Podcast3914_Episode episode;

    /**
     * @param episode owning episode screen
     */
    private EpisodeActionClickListener8(final Podcast3914_Episode episode) {
        this.episode = episode;
    }

    /**
     * Constructor used by the episode screen.
     *
     * @param episode owning episode screen
     * @param unused  not used
     */
    EpisodeActionClickListener8(final Podcast3914_Episode episode, final byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(final View view) {
        // playerMode is read at click time, so a mode set after construction is the one used.
        episode.startPlayback(episode.playerMode);
    }
}
