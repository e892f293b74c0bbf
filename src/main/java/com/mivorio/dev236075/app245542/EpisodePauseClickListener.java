/*
 * Click listener that forwards every click to the episode's pausePlayback; the byte constructor
 * argument is unused.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodePauseClickListener implements View.OnClickListener {

	final Podcast3897_Episode episode;

	private EpisodePauseClickListener(Podcast3897_Episode e) {
		episode = e;
	}

	EpisodePauseClickListener(Podcast3897_Episode e, byte b) {
		this(e);
	}

	@Override
	public void onClick(View v) {
		episode.pausePlayback();
	}

}
