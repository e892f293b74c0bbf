/*
 * Calls episode.pausePlayback() on each click of the view it is attached to.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener18 implements View.OnClickListener
{
	private final Podcast3910_Episode episode;
    
	PlayClickListener18( Podcast3910_Episode episode )
    {
    	this.episode = episode;
    }
	
    public void onClick( View v )
    {
        episode.pausePlayback();
    }
}
