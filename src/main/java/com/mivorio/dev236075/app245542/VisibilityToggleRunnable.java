/*
 * Toggles the current time view between visible and invisible on each run, using cacheLoaded as
 * the phase and inverting it afterward; it does nothing while the view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
				
				final Podcast3918_Episode episode;
				
				VisibilityToggleRunnable(Podcast3918_Episode activity) {
					this.episode = activity;
				}

				@Override
				public void run() {
					if (episode.currentTimeView != null) {
						if (episode.cacheLoaded) {
							episode.currentTimeView.setVisibility(View.VISIBLE);
						} else {
							episode.currentTimeView.setVisibility(View.INVISIBLE);
						}
						episode.cacheLoaded = !episode.cacheLoaded;
					}
				}
			}
