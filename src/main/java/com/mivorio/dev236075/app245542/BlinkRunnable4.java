/*
 * Flips the Podcast3936 current-time view between visible (0) and invisible (4) on each run, using
 * hasTrackInfo as the toggle.
 */
package com.mivorio.dev236075.app245542;

final class BlinkRunnable4 implements Runnable
{
	public final void run()
	{
		if (podcast.timeCurrentView != null) {
			if (podcast.hasTrackInfo)
				podcast.timeCurrentView.setVisibility(0);
			else
				podcast.timeCurrentView.setVisibility(4);
			// Inverting the flag makes the next run do the opposite, so repeated posting blinks
			// the view.
			podcast.hasTrackInfo = !podcast.hasTrackInfo;
		}
	}

	BlinkRunnable4(Podcast3936 podcast3936)
	{
		podcast = podcast3936;
	}

	final Podcast3936 podcast;
}
