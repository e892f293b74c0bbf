/*
 * Starts the episode's playback in the playMode read when the click happens, not when the listener
 * was created.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener4 implements View.OnClickListener {
    final Podcast3919_Episode episode;

    PlayClickListener4(final Podcast3919_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(final View v) {
        this.episode.startPlayback(this.episode.playMode);
    }
}
