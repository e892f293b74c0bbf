package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Each run flips the current-time view's visibility, with updatePending as the phase flag.
 */
final class StatusBlinkRunnable implements Runnable
{
	final Podcast3914 podcast;

	StatusBlinkRunnable(Podcast3914 podcast)
	{
		this.podcast = podcast;
	}

	@Override
    public final void run()
	{
		if (podcast.timeCurrentView != null)
		{
			if (podcast.updatePending)
			{
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			podcast.updatePending = !podcast.updatePending;
		}
    }		
}
