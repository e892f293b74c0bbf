/*
 * Forwards a tap on any view it is set on to the episode's pausePlayback. The byte argument of the
 * package-level constructor is never read.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final Podcast3917_Episode episode;

    private ActionClickListener(Podcast3917_Episode episode) {
        this.episode = episode;
    }

    ActionClickListener(Podcast3917_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
