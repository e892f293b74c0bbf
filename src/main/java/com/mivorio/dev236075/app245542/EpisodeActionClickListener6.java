/*
 * Click listener that plays the episode's track in the screen's current streamMode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeActionClickListener6 implements View.OnClickListener {

    final Podcast3906_Episode episode;

    private EpisodeActionClickListener6(Podcast3906_Episode ref) {
        episode = ref;
    }

    @Override
    public final void onClick(View v) {
        episode.playTrack(episode.streamMode);
    }

    /**
     * The byte argument is ignored; this constructor only gives package access to the private
     * one-argument constructor.
     */
    EpisodeActionClickListener6(Podcast3906_Episode podcast3906_episode, byte byte0) {
        this(podcast3906_episode);
    }

}
