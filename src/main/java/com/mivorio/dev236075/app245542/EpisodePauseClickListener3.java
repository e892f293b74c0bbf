/*
 * Holds one Podcast3940_Episode and calls its pausePlayback on click; the clicked view is not
 * used.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Any click on the attached view pauses playback through the episode.
 */
final class EpisodePauseClickListener3 implements View.OnClickListener {
    final Podcast3940_Episode episode;

    EpisodePauseClickListener3(Podcast3940_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
