package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Runs the action for the episode's playMode, read at click time.
 */
final class ActionClickListener4 implements
        View.OnClickListener {
    /** The episode. */
    final Podcast3931_Episode episode;

    /**
     * Instantiates a new action click listener.
     * 
     * @param parent
     *            the parent
     */
    private ActionClickListener4(final Podcast3931_Episode
            parent) {
        episode = parent;
    }

    /**
     * The byte argument is ignored. It only selects this package-visible constructor.
     */
    ActionClickListener4(final Podcast3931_Episode parent, final byte unused) {
        this(parent);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View) */
    @Override
    public final void onClick(final View view) {
        episode.startPlayback(episode.playMode);
    }
}
