package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Click listener that starts playback of the episode in its play mode.
 */
final class EpisodeItemClickListener implements View.OnClickListener {

    private EpisodeItemClickListener(Podcast3922_Episode episode) {
        this.episode = episode;
    }

    EpisodeItemClickListener(Podcast3922_Episode episode, byte unused) {
        this(episode);
    }

    private final Podcast3922_Episode episode;
    @Override
    public void onClick(View view) {
        // playMode is read at click time, so changes made after construction take effect.
        episode.playEpisode(episode.playMode);
    }
}
