/*
 * Blinks the podcast screen's current-time view: each run shows it when stateDirty is true and
 * hides it otherwise, then flips stateDirty.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ButtonBlinkRunnable implements Runnable
{
	final Podcast3930 podcast;
	
	ButtonBlinkRunnable(final Podcast3930 podcast)
	{
		this.podcast = podcast;
	}
	
	public final void run()
	{
		if (this.podcast.currentTimeView != null)
		{
			if (this.podcast.stateDirty) {
				this.podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Nothing changes while the view is null, and the flag is not flipped either.
			this.podcast.stateDirty = (!this.podcast.stateDirty);
		}
	}
}
