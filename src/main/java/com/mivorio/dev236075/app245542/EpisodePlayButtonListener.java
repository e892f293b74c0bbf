/*
 * Click listener that calls pausePlayback on the episode screen; the byte constructor only
 * forwards to the private one.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodePlayButtonListener implements View.OnClickListener
{
	final Podcast3930_Episode episode;
	
	private EpisodePlayButtonListener(final Podcast3930_Episode episode)
	{
		this.episode = episode;
	}
	
	EpisodePlayButtonListener(final Podcast3930_Episode episode, byte paramByte)
	{
		this(episode);
	}
	
	public final void onClick(View paramView)
	{
		this.episode.pausePlayback();
	}
}
