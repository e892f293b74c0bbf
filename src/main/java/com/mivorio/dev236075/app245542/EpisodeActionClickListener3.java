/*
 * Pauses playback on the episode screen each time the attached view is clicked.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeActionClickListener3 implements View.OnClickListener
{
	public final void onClick(View view)
	{
		episode.pausePlayback();
	}

	private EpisodeActionClickListener3(Podcast3935_Episode episode1)
	{
		super();
		episode = episode1;
	}

	/**
	 * The byte argument is ignored; this constructor does the same as the private one.
	 */
	EpisodeActionClickListener3(Podcast3935_Episode episode1, byte byte0)
	{
		super();
		episode = episode1;
	}

	final Podcast3935_Episode episode;
}
