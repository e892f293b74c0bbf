/*
 * Click listener that calls pausePlayback on its episode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/** Click listener that pauses playback of the episode. */
final class EpisodeControlClickListener implements View.OnClickListener {
    private final Podcast3922_Episode episode;

    private EpisodeControlClickListener(Podcast3922_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    EpisodeControlClickListener(Podcast3922_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public void onClick(View view) {
        episode.pausePlayback();
    }
}
