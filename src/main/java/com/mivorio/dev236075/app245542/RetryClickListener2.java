/*
 * Click handler that restarts episode playback; playMode is read at click time, so a change made
 * after construction still applies.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Each click passes the screen's current playMode to startPlayback.
 */
final class RetryClickListener2 implements View.OnClickListener
{
	final Podcast3913_Episode episode;

	private RetryClickListener2(Podcast3913_Episode episode)
	{
		this.episode = episode;
	}

	RetryClickListener2(Podcast3913_Episode episode, byte ignored)
	{
		this(episode);
	}
	
	@Override
    public final void onClick(View button)
	{
		episode.startPlayback(episode.playMode);
    }
}
