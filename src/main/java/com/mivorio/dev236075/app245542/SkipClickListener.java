/*
 * Click handler that pauses the episode's playback; it does not move to another track.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {
    final Podcast3919_Episode episode;

    SkipClickListener(final Podcast3919_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(final View view) {
        this.episode.pausePlayback();
    }
}
