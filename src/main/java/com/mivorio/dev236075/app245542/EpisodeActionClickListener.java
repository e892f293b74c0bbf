/*
 * Click handler that starts playback on the episode screen, using the screen's current
 * playbackMode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeActionClickListener implements View.OnClickListener {
    final Podcast3924_Episode episode;

    private EpisodeActionClickListener(Podcast3924_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte parameter is ignored; it only selects this constructor over the private one.
     */
    EpisodeActionClickListener(Podcast3924_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.startPlayback(episode.playbackMode);
    }
}
