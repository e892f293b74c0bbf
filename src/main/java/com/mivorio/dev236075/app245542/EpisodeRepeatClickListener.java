/*
 * Starts playback on the episode screen with its current playMode each time the view is clicked.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeRepeatClickListener implements android.view.View.OnClickListener {

    private EpisodeRepeatClickListener(Podcast3939_Episode podcast3939episode)
    {
        episode = podcast3939episode;
    }

    /**
     * The byte argument is unused; this constructor just delegates to the private constructor.
     */
    EpisodeRepeatClickListener(Podcast3939_Episode podcast3939episode, byte b)
    {
        this(podcast3939episode);
    }
	
    public final void onClick(View view)
    {
        episode.play(episode.playMode);
    }

	final Podcast3939_Episode episode;
}
