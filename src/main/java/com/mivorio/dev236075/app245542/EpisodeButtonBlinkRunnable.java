/*
 * Blinks the episode screen's current-time view: each run shows it when cacheConnected is true and
 * hides it otherwise, then flips that flag.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeButtonBlinkRunnable implements Runnable
{
	final Podcast3930_Episode episode;
	
	EpisodeButtonBlinkRunnable(final Podcast3930_Episode episode)
	{
		this.episode = episode;
	}
	
	public final void run()
	{
		if (this.episode.currentTimeView != null)
		{
			if (this.episode.cacheConnected) {
				this.episode.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.episode.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Skipped entirely while the view is null.
			this.episode.cacheConnected = (!this.episode.cacheConnected);
		}
	}
}
