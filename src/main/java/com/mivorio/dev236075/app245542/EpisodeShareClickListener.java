/*
 * Click handler that calls playInMode with the episode's current playbackMode; the byte parameter
 * of the package constructor is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeShareClickListener implements View.OnClickListener {
    final Podcast3905_Episode episode;

    private EpisodeShareClickListener(Podcast3905_Episode episode) {
        this.episode = episode;
    }

    EpisodeShareClickListener(Podcast3905_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        Podcast3905_Episode.playInMode(this.episode, this.episode.playbackMode);
    }
}
