/*
 * Click listener that calls pausePlayback on the Podcast3929 episode screen; the byte constructor
 * only forwards to the private one.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodePlayClickListener3 implements View.OnClickListener
{
	final Podcast3929_Episode episode;
	
	private EpisodePlayClickListener3(Podcast3929_Episode paramPodcast3929_Episode)
	{
		this.episode = paramPodcast3929_Episode;
	}
	
	EpisodePlayClickListener3(Podcast3929_Episode paramPodcast3929_Episode, byte paramByte)
	{
		this(paramPodcast3929_Episode);
	}
	
	public final void onClick(View paramView)
	{
		this.episode.pausePlayback();
	}
}
