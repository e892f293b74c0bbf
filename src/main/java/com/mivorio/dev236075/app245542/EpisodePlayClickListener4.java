/*
 * Click handler that calls the episode screen's pause(). The byte constructor ignores its marker
 * and forwards to the private one.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodePlayClickListener4 implements View.OnClickListener {
    private final Podcast3937_Episode episode;

    private EpisodePlayClickListener4(Podcast3937_Episode episode) {
        this.episode = episode;
    }

    EpisodePlayClickListener4(Podcast3937_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pause();
    }
}
