package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Click handler that pauses playback on Podcast3916_Episode; the byte constructor only forwards to
 * the private one and ignores its marker.
 */
final class PlayClickListener2 implements View.OnClickListener {
    final com.mivorio.dev236075.app245542.Podcast3916_Episode episode;

    private PlayClickListener2(com.mivorio.dev236075.app245542.Podcast3916_Episode episode) {
        this.episode = episode;
    }

    PlayClickListener2(com.mivorio.dev236075.app245542.Podcast3916_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        this.episode.pausePlayback();
    }
}
