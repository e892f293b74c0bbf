/*
 * Click listener for the episode screen that calls play with whatever playMode the screen holds at
 * click time; the byte constructor only forwards to the private one.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeCacheButtonListener implements View.OnClickListener
{
	final Podcast3930_Episode episode;
	
	private EpisodeCacheButtonListener(final Podcast3930_Episode episode)
	{
		this.episode = episode;
	}
	
	EpisodeCacheButtonListener(final Podcast3930_Episode episode, byte paramByte)
	{
		this(episode);
	}
	
	public final void onClick(View paramView)
	{
		this.episode.play(this.episode.playMode);
	}
}
