/*
 * Holds one Podcast3915_Episode; each click hands its playbackMode field to startPlayback on the
 * same episode, ignoring the clicked view.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Play button: starts the displayed track in the episode's current play mode, read at click time.
 */
final class PlayClickListener23 implements View.OnClickListener {

    final Podcast3915_Episode episode;

    PlayClickListener23(final Podcast3915_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(final View v) {
        episode.startPlayback(episode.playbackMode);
    }
}
