/*
 * Click handler that starts playback on its episode screen, passing that screen's own playMode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ActionClickListener5 implements View.OnClickListener {

    private ActionClickListener5(Podcast3893_Episode parent) {
        this.episode = parent;
    }

    /**
     * The byte argument is ignored, and this constructor only forwards to the private one.
     */
    ActionClickListener5(Podcast3893_Episode parent, byte unused) {
        this(parent);
    }

    @Override
    public final void onClick(View arg0) {
        episode.startPlayback(episode.playMode);
    }

    final Podcast3893_Episode episode;

}
