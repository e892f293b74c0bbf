/*
 * Click listener that starts playback on the episode screen, using that screen's current
 * m_playMode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Play mode button click listener.
 */
final class EpisodeActionClickListener5 implements View.OnClickListener
{
    final Podcast3900_Episode episode;

    private EpisodeActionClickListener5(Podcast3900_Episode episode)
    {
        this.episode = episode;
    }

    /**
     * The byte argument is not used. It only selects this non-private constructor, which delegates
     * to the private one.
     */
    EpisodeActionClickListener5(Podcast3900_Episode episode, byte marker)
    {
        this(episode);
    }

    @Override
    public final void onClick(View v)
    {
        episode.startPlayback(episode.m_playMode);
    }
}
