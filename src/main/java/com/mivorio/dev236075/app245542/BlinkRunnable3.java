/*
 * Each run swaps currentTimeView between visible and invisible, using podcast.loading as the
 * toggle, so a repeatedly posted instance makes the time text blink; nothing happens while the
 * view is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
	final Podcast3934 podcast;

	BlinkRunnable3(Podcast3934 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.currentTimeView != null) {
			if (podcast.loading) {
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}

			podcast.loading = !podcast.loading;
		}
	}
}
