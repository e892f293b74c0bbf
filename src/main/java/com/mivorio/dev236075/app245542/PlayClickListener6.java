/*
 * Click handler that pauses playback on the owning episode screen.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener6 implements View.OnClickListener {

    /** Parent episode. */
    final Podcast3926_Episode episode;

    /**
     * Constructor.
     *
     * @param episode    Podcast3926_Episode activity.
     */
    private PlayClickListener6(final Podcast3926_Episode episode) {
        this.episode = episode;
    }

    /**
     * The ignored byte argument only tells this constructor apart from the private one it
     * delegates to.
     */
    PlayClickListener6(final Podcast3926_Episode episode, final byte unused) {
        this(episode);
    }

    @Override
    public void onClick(final View view) {
        episode.pausePlayback();
    }
}
