/*
 * Click listener that calls pausePlayback on its Podcast3928 episode screen.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodePlayClickListener2 implements android.view.View.OnClickListener {
    private EpisodePlayClickListener2(Podcast3928_Episode podcast3928_episode) {
        this.episode = podcast3928_episode;
    }

    /**
     * The byte argument is unused; this constructor only delegates to the private one.
     */
    EpisodePlayClickListener2(Podcast3928_Episode podcast3928_episode, byte byte0) {
        this(podcast3928_episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }

    final Podcast3928_Episode episode;
}
