/*
 * Click listener that sends the episode screen's pause/play button press to pausePlayback.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Pause/play button click listener.
 */
final class EpisodePlayClickListener5 implements View.OnClickListener
{
    final Podcast3900_Episode episode;

    private EpisodePlayClickListener5(Podcast3900_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * The byte argument is unused and only routes the call to the private constructor.
     */
    EpisodePlayClickListener5(Podcast3900_Episode episode, byte marker)
    {
        this(episode);
    }

    @Override
    public final void onClick(View v)
    {
        episode.pausePlayback();
    }
}
