/*
 * Starts playback on each click, passing the episode's playMode as it stands at click time.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeActionClickListener7 implements View.OnClickListener
{
	private final Podcast3910_Episode episode;
    
	EpisodeActionClickListener7( Podcast3910_Episode episode )
    {
    	this.episode = episode;
    }

	public void onClick( final View v )
	{
		episode.play( episode.playMode );
	}
}
