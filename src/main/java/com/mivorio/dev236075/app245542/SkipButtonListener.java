package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Click passes the episode's current playMode to playItemStatic. The byte constructor argument is
 * ignored.
 */
final class SkipButtonListener implements android.view.View.OnClickListener {
    final Podcast3909_Episode episode;
    
    private SkipButtonListener(Podcast3909_Episode episode) {
        this.episode = episode;
    }

    SkipButtonListener(Podcast3909_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        Podcast3909_Episode.playItemStatic(episode, episode.playMode);
    }
}
