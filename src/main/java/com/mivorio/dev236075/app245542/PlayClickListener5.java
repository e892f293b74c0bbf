/*
 * Each click reads the episode's playMode field and passes it to play on the same episode. The
 * listener stores only the episode, so a later playMode change is seen on the next click.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

// Podcast3923_Episode's own PlayClickListener5, written on Podcast3917_Episode's ToggleClickListener2.
/**
 * Toggles the episode's play mode on click, starting from its current value.
 */
final class PlayClickListener5 implements View.OnClickListener {
    final Podcast3923_Episode episode;

    private PlayClickListener5(Podcast3923_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored and only reaches the private constructor.
     */
    PlayClickListener5(Podcast3923_Episode episode, byte unused) {
        // Only non-private way in; the byte value is dropped.
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        episode.play(episode.playMode);
    }
}
