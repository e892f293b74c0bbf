/*
 * Click handler that pauses playback on its episode screen through pausePlayback.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener10 implements View.OnClickListener {

    private PlayClickListener10(Podcast3893_Episode parent) {
        this.episode = parent;
    }

    /**
     * The byte argument is ignored.
     */
    PlayClickListener10(Podcast3893_Episode parent, byte unused) {
        this(parent);
    }

    @Override
    public final void onClick(View arg0) {
        episode.pausePlayback();
    }

    final Podcast3893_Episode episode;

}
