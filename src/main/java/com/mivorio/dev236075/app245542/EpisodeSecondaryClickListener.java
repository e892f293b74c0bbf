/*
 * On click, plays the track using the episode's current playMode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeSecondaryClickListener implements View.OnClickListener
{
	public final void onClick(View view)
	{
		episode.playTrack(episode.playMode);
	}

	private EpisodeSecondaryClickListener(Podcast3935_Episode episode1)
	{
		super();
		episode = episode1;
	}

	/**
	 * The byte argument is ignored; this constructor does the same as the private one.
	 */
	EpisodeSecondaryClickListener(Podcast3935_Episode episode1, byte byte0)
	{
		super();
		episode = episode1;
	}

	final Podcast3935_Episode episode;
}
