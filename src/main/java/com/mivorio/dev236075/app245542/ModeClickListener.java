package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Calls startPlayback with the episode's current playMode on every click.
 */
final class ModeClickListener implements View.OnClickListener {
    final Podcast3936_Episode episode;

    ModeClickListener(Podcast3936_Episode podcast3936_Episode) {
        this.episode = podcast3936_Episode;
    }

    @Override
    public final void onClick(View v) {
        this.episode.startPlayback(this.episode.playMode);
    }
}
