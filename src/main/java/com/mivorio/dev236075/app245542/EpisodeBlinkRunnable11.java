/*
 * Each run flips the episode's current-time text between visible and invisible, using the loaded
 * flag as the toggle.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeBlinkRunnable11
	implements Runnable
{
	final Podcast3908_Episode episode;

	EpisodeBlinkRunnable11(Podcast3908_Episode podcast3908_episode)
	{
		super();
		episode = podcast3908_episode;
	}

	@Override
	public final void run()
	{
		if(episode.currentTimeText != null)
		{
			if(episode.loaded)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}	
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			// The flag flips only when the text view exists, so the next run shows the opposite
			// state.
			episode.loaded = !episode.loaded;
		}
	}
}
