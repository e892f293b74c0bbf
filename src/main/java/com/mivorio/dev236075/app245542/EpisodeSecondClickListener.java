/*
 * Click listener that starts playback on its Podcast3928 episode screen, passing the screen's
 * playMode as read at the moment of the click.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeSecondClickListener implements android.view.View.OnClickListener {
    final Podcast3928_Episode episode;

    private EpisodeSecondClickListener(Podcast3928_Episode podcast3928_episode) {
        this.episode = podcast3928_episode;
    }

    /**
     * The byte argument is unused; construction goes through the private constructor.
     */
    EpisodeSecondClickListener(Podcast3928_Episode podcast3928_episode, byte byte0) {
        this(podcast3928_episode);
    }

    @Override
    public final void onClick(View view) {
        // Plays the track in the episode's current playMode.
        episode.startPlayback(episode.playMode);
    }
}
