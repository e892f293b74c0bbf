/*
 * Click listener whose only action is calling pausePlayback() on the episode screen.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodePlayClickListener7 implements View.OnClickListener {

    final Podcast3906_Episode episode;

    private EpisodePlayClickListener7(Podcast3906_Episode ref) {
        episode = ref;
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }

    /**
     * The byte argument is ignored; this constructor only gives package access to the private
     * one-argument constructor.
     */
    EpisodePlayClickListener7(Podcast3906_Episode podcast3906_episode, byte byte0) {
        this(podcast3906_episode);
    }

}
