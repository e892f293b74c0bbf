/*
 * Click listener that calls playTrack on Podcast3898_Episode with its playerMode field, read at
 * click time.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * On click, passes the episode's current playerMode back to setPlayerMode.
 */
final class EpisodeModeClickListener2 implements View.OnClickListener {

	final Podcast3898_Episode episode;

	private EpisodeModeClickListener2(Podcast3898_Episode e) {
		episode = e;
	}

	/**
	 * The byte parameter is ignored; this constructor only forwards to the private one.
	 */
	EpisodeModeClickListener2(Podcast3898_Episode e, byte b) {
		this(e);
	}

	@Override
	public void onClick(View v) {
		episode.playTrack(episode.playerMode);
	}

}
