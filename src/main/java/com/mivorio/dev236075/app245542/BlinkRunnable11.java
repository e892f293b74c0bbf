package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Each run flips the current-time label between visible and invisible, with cacheFlag as the
 * phase flag.
 */
final class BlinkRunnable11 implements Runnable
{
	final Podcast3913_Episode episode;

	BlinkRunnable11(Podcast3913_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
    public final void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.cacheFlag)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			episode.cacheFlag = !episode.cacheFlag;
		}
    }		
}
