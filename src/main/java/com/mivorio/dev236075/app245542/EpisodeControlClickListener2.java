/*
 * Click handler that pauses playback on the episode screen.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeControlClickListener2 implements View.OnClickListener {
    final Podcast3924_Episode episode;

    private EpisodeControlClickListener2(Podcast3924_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte parameter is ignored; it only selects this package-visible constructor.
     */
    EpisodeControlClickListener2(Podcast3924_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
