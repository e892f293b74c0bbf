package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Click handler that calls playTrack with the episode's current streamMode; the byte constructor
 * forwards to the private one and ignores its marker.
 */
final class ToggleClickListener implements View.OnClickListener {
    final com.mivorio.dev236075.app245542.Podcast3916_Episode episode;

    private ToggleClickListener(com.mivorio.dev236075.app245542.Podcast3916_Episode episode) {
        this.episode = episode;
    }

    ToggleClickListener(com.mivorio.dev236075.app245542.Podcast3916_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
		this.episode.playTrack(this.episode.streamMode);
    }
}
