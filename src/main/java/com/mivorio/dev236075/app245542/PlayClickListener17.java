/*
 * Calls pausePlayback on the episode screen for every click, whichever view was clicked. The byte
 * constructor argument is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener17 implements View.OnClickListener {
    private PlayClickListener17(final Podcast3907_Episode episode) {
        this.episode = episode;
    }

    PlayClickListener17(final Podcast3907_Episode episode, final byte capturedValue) {
        this(episode);
    }

    @Override
    public final void onClick(final View arg0) {
        this.episode.pausePlayback();
    }

    final Podcast3907_Episode episode;
}
