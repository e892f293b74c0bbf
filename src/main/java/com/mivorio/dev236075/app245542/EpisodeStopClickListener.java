/*
 * Click handler that calls startPlayback on the episode screen, passing its current playerMode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeStopClickListener implements View.OnClickListener {
    final Podcast3927_Episode episode;

    private EpisodeStopClickListener(Podcast3927_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    EpisodeStopClickListener(Podcast3927_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playerMode);
    }
}
