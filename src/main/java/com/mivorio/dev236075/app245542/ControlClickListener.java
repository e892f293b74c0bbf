/*
 * A click handler that asks the episode screen to pause playback; any check of the player's state
 * is left to pausePlayback.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
    final Podcast3899_Episode episode;

    private ControlClickListener(Podcast3899_Episode podcast3899_Episode) {
        this.episode = podcast3899_Episode;
    }

    ControlClickListener(Podcast3899_Episode podcast3899_Episode, byte b) {
        this(podcast3899_Episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
