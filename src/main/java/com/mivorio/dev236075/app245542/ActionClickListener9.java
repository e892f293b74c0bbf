package com.mivorio.dev236075.app245542;

import android.view.View;

final class ActionClickListener9 implements View.OnClickListener {
    private ActionClickListener9(final Podcast3907_Episode episode) {
        this.episode = episode;
    }

    ActionClickListener9(final Podcast3907_Episode episode, final byte capturedValue) {
        this(episode);
    }

    /**
     * playMode is read at click time, not at construction, and handed to play.
     */
    @Override
    public final void onClick(final View v) {
        this.episode.play(this.episode.playMode);
    }

    final Podcast3907_Episode episode;
}
