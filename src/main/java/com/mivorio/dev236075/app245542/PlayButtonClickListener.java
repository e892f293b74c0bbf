package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Every click calls pausePlayback; the clicked view is not looked at.
 */
final class PlayButtonClickListener implements View.OnClickListener {
    private PlayButtonClickListener(Podcast3902_Episode episode) {
        this.episode = episode;
    }

    // Package-level entry to the private constructor; the extra argument is ignored.
    PlayButtonClickListener(Podcast3902_Episode episode, byte ignored) {
        this(episode);
    }

    @Override
    public void onClick(View v) {
        this.episode.pausePlayback();
    }

    final Podcast3902_Episode episode;
}
