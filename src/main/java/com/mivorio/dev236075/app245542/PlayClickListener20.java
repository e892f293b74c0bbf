/*
 * Click handler that pauses episode playback; the byte constructor argument is ignored and only
 * routes the call to the private constructor.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener20 implements View.OnClickListener
{
	final Podcast3913_Episode episode;

	private PlayClickListener20(Podcast3913_Episode episode)
	{
		this.episode = episode;
	}

	PlayClickListener20(Podcast3913_Episode episode, byte ignored)
	{
		this(episode);
	}
	
	@Override
    public final void onClick(View button)
	{
        episode.pausePlayback();
    }		
}
