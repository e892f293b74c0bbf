/*
 * Click handler that calls pausePlayback on the episode screen, whichever view it is attached to.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
    final Podcast3927_Episode episode;

    private EpisodePlayClickListener(Podcast3927_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only picks out this package-visible constructor.
     */
    EpisodePlayClickListener(Podcast3927_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
