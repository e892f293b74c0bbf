/*
 * Each run shows the podcast screen's current-time view when loadingTrackInfo is true and hides it
 * otherwise, then inverts that shared flag, so repeated runs make the view blink; nothing happens
 * while the view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
	final Podcast3895 podcast;

	BlinkRunnable5(final Podcast3895 obj) {
		podcast = obj;
	}
	
	@Override
	public final void run() {
		boolean loadingTrackInfo = false;
			if(podcast.currentTimeView != null)
			{
				if(podcast.loadingTrackInfo)
				{
					podcast.currentTimeView.setVisibility(View.VISIBLE);
				}
				else
				{
					podcast.currentTimeView.setVisibility(View.INVISIBLE);
				}
				
				if(podcast.loadingTrackInfo)
				{
					loadingTrackInfo = false;
				}
				else
				{
					loadingTrackInfo = true;
				}
				
				podcast.loadingTrackInfo = loadingTrackInfo;
			}
		}
	}
