/*
 * Forwards a tap to playWithMode with the episode's playMode, read at click time rather than at
 * construction. The byte argument is never read.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ToggleClickListener2 implements View.OnClickListener {
    final Podcast3917_Episode episode;

    private ToggleClickListener2(Podcast3917_Episode episode) {
        this.episode = episode;
    }

    ToggleClickListener2(Podcast3917_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        episode.playWithMode(episode.playMode);
    }
}
