/*
 * Click handler that pauses playback on its episode screen for any clicked view; the byte argument
 * of the package constructor is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlaybackControlClickListener
	implements View.OnClickListener
{
	final Podcast3908_Episode episode;

	private PlaybackControlClickListener(Podcast3908_Episode podcast3908_episode)
	{
		super();
		episode = podcast3908_episode;
	}

	PlaybackControlClickListener(Podcast3908_Episode podcast3908_episode, byte unused)
	{
		this(podcast3908_episode);
	}

	@Override
	public final void onClick(View view) 
	{
		episode.pausePlayback();
	}
}
