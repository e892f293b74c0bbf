/*
 * Pauses playback on the episode screen by calling pausePlayback() on every click.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeControlClickListener3 implements android.view.View.OnClickListener {

    private EpisodeControlClickListener3(Podcast3939_Episode podcast3939episode)
    {
        episode = podcast3939episode;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    EpisodeControlClickListener3(Podcast3939_Episode podcast3939episode, byte b)
    {
        this(podcast3939episode);
    }
	
    public final void onClick(View view)
    {
        episode.pausePlayback();
    }

	final Podcast3939_Episode episode;
}
