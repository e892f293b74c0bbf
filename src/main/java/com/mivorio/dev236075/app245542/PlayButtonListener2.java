/*
 * A click listener that calls the episode's pausePlayback. The package-visible constructor ignores
 * its byte argument and keeps only the episode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayButtonListener2 implements android.view.View.OnClickListener {
    final Podcast3909_Episode episode;
    
    private PlayButtonListener2(Podcast3909_Episode episode) {
        this.episode = episode;
    }

    PlayButtonListener2(Podcast3909_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
