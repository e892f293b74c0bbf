/*
 * Click handler that calls playInMode on the Podcast3904_Episode screen with its current playMode;
 * the byte parameter of the package constructor is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    final Podcast3904_Episode episode;

    private ShareClickListener(Podcast3904_Episode episode) {
        this.episode = episode;
    }

    ShareClickListener(Podcast3904_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        this.episode.playInMode(this.episode.playMode);
    }
}
