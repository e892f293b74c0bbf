/*
 * Click listener bound to one Podcast3898_Episode that calls its pausePlayback, whichever view was
 * clicked.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Any click on the attached view pauses playback through the episode.
 */
final class EpisodePauseClickListener2 implements View.OnClickListener {

	final Podcast3898_Episode episode;

	private EpisodePauseClickListener2(Podcast3898_Episode e) {
		episode = e;
	}

	/**
	 * The byte argument is ignored; only the episode is kept.
	 */
	EpisodePauseClickListener2(Podcast3898_Episode e, byte b) {
		this(e);
	}

	@Override
	public void onClick(View v) {
		episode.pausePlayback();
	}

}
