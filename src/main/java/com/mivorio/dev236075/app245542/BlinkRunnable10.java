/*
 * Each run flips the podcast's current-time view between visible and invisible, so posting it
 * repeatedly makes the time text blink.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkRunnable10
	implements Runnable
{
	final Podcast3908 podcast;

	BlinkRunnable10(Podcast3908 podcast1)
	{
		super();
		podcast = podcast1;
	}

	@Override
	public final void run()
	{
		if(podcast.currentTimeView != null)
		{
			if(podcast.pendingFlag)
			{
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			}	
			else
			{
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Flipping pendingFlag makes the next run pick the other state; when the view is null,
			// the flag is left as it was.
			podcast.pendingFlag = !podcast.pendingFlag;
		}
	}
}
