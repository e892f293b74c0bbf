/*
 * Click handler that starts playback on the owning episode screen, using whatever play mode that
 * screen holds at the moment of the click.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ActionClickListener3 implements View.OnClickListener {

    /** Parent episode. */
    final Podcast3926_Episode episode;

    /**
     * Constructor.
     *
     * @param episode    Podcast3926_Episode activity.
     */
    private ActionClickListener3(final Podcast3926_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only tells this package-visible constructor apart from the
     * private one it delegates to.
     */
    ActionClickListener3(final Podcast3926_Episode episode, final byte unused) {
        this(episode);
    }

    @Override
    public void onClick(final View v) {
        // playMode is read at click time, so later changes to it on the episode take effect
        // without a new listener.
        episode.startPlayback(episode.playMode);
    }
}
