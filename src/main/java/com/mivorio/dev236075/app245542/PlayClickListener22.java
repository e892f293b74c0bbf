/*
 * Each click passes the episode and its current streamMode to the static
 * Podcast3921_Episode.playWith. The listener stores no mode of its own, so a streamMode change
 * after construction is seen on the next click.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

// Podcast3921_Episode's own PlayClickListener22, written on Podcast3917_Episode's ToggleClickListener2.
/**
 * Toggles the episode's play mode on click, starting from its current value.
 */
final class PlayClickListener22 implements View.OnClickListener {
    final Podcast3921_Episode episode;

    private PlayClickListener22(Podcast3921_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored and only reaches the private constructor.
     */
    PlayClickListener22(Podcast3921_Episode episode, byte unused) {
        // Only non-private way in; the byte value is dropped.
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        Podcast3921_Episode.playWith(episode, episode.streamMode);
    }
}
