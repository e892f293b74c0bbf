/*
 * Blinks the episode's currentTimeText: each run shows it when cacheBound is true, hides it
 * otherwise, and then inverts cacheBound, so repeated runs alternate.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeBlinkTask6 implements Runnable
{
	private final Podcast3910_Episode episode;
    
    EpisodeBlinkTask6( Podcast3910_Episode episode )
    {
        this.episode = episode;
    }
    
    public void run()
    {
        // Without the view nothing changes, including the flag.
        if( episode.currentTimeText != null )
        {
            if( episode.cacheBound )
            {
                // Show view
            	episode.currentTimeText.setVisibility( View.VISIBLE );
            }
            else
            {
                // Hide view
            	episode.currentTimeText.setVisibility( View.INVISIBLE );
            }
            
            episode.cacheBound = !episode.cacheBound;
        }
    }
}
