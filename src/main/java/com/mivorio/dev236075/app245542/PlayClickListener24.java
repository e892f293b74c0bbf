/*
 * Each click reads the episode's streamMode field and passes it to startPlayback on the same
 * episode. The listener stores only the episode, so a later streamMode change is seen on the next
 * click.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

// Podcast3920_Episode's own PlayClickListener24, written on Podcast3917_Episode's ToggleClickListener2.
/**
 * Toggles the episode's play mode on click, starting from its current value.
 */
final class PlayClickListener24 implements View.OnClickListener {
    final Podcast3920_Episode episode;

    private PlayClickListener24(Podcast3920_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored and only reaches the private constructor.
     */
    PlayClickListener24(Podcast3920_Episode episode, byte unused) {
        // Only non-private way in; the byte value is dropped.
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        episode.startPlayback(episode.streamMode);
    }
}
