/*
 * Click handler that asks the Podcast3904_Episode screen to pause playback; the byte parameter of
 * the package constructor is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener16 implements View.OnClickListener {
    final Podcast3904_Episode episode;

    private PlayClickListener16(Podcast3904_Episode episode) {
        this.episode = episode;
    }

    PlayClickListener16(Podcast3904_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        this.episode.pausePlayback();
    }
}
