/*
 * Click listener for the Podcast3929 episode screen that calls playTrack with the screen's
 * playMode as it stands at click time; the byte constructor only forwards to the private one.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeCacheClickListener implements View.OnClickListener
{
	final Podcast3929_Episode episode;
	
	private EpisodeCacheClickListener(Podcast3929_Episode paramPodcast3929_Episode)
	{
		this.episode = paramPodcast3929_Episode;
	}
	
	EpisodeCacheClickListener(Podcast3929_Episode paramPodcast3929_Episode, byte paramByte)
	{
		this(paramPodcast3929_Episode);
	}
	
	public final void onClick(View paramView)
	{
		this.episode.playTrack(this.episode.playMode);
	}
}
