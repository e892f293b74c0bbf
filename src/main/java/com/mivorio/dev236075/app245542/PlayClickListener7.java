package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * On click, pauses playback through the episode screen.
 */
final class PlayClickListener7 implements View.OnClickListener {
    /** The episode. */
    final Podcast3931_Episode episode;

    /**
     * Instantiates a new pause click listener.
     * 
     * @param parent
     *            the parent
     */
    private PlayClickListener7(final Podcast3931_Episode
            parent) {
        episode = parent;
    }

    /**
     * The byte argument is ignored. It only selects this package-visible constructor.
     */
    PlayClickListener7(final Podcast3931_Episode parent, final byte unused) {
        this(parent);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View) */
    @Override
    public final void onClick(final View view) {
        episode.pausePlayback();
    }
}
