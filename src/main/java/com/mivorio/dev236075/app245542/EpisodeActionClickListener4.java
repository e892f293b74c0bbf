/*
 * Click handler that starts playback on the episode screen, using the playMode field as it stands
 * at click time.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeActionClickListener4 implements View.OnClickListener {
    private final Podcast3937_Episode episode;

    private EpisodeActionClickListener4(Podcast3937_Episode episode) {
        this.episode = episode;
    }

    /**
     * The marker byte is ignored; it only selects this constructor.
     */
    EpisodeActionClickListener4(Podcast3937_Episode episode, byte marker) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.play(episode.playMode);
    }
}
