/*
 * Click handler that asks the episode screen to pause playback; the byte parameter of the package
 * constructor is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodePlayClickListener6 implements View.OnClickListener {
    final Podcast3905_Episode episode;

    private EpisodePlayClickListener6(Podcast3905_Episode episode) {
        this.episode = episode;
    }

    EpisodePlayClickListener6(Podcast3905_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        this.episode.pausePlayback();
    }
}
