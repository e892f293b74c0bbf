/*
 * A button click handler that starts playback for the episode screen, passing the episode's
 * streamMode field as it stands at the moment of the click.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ActionClickListener8 implements View.OnClickListener {
    final Podcast3899_Episode episode;

    private ActionClickListener8(Podcast3899_Episode podcast3899_Episode) {
        this.episode = podcast3899_Episode;
    }

    ActionClickListener8(Podcast3899_Episode podcast3899_Episode, byte b) {
        this(podcast3899_Episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.streamMode);
    }
}
