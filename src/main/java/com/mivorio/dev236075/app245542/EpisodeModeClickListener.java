/*
 * Click listener that replays the episode's track in the player mode the episode holds at click
 * time.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeModeClickListener implements View.OnClickListener {

	final Podcast3897_Episode episode;

	private EpisodeModeClickListener(Podcast3897_Episode e) {
		episode = e;
	}

	/**
	 * The byte argument is unused; this constructor only delegates to the private one.
	 */
	EpisodeModeClickListener(Podcast3897_Episode e, byte b) {
		this(e);
	}

	@Override
	public void onClick(View v) {
		episode.playTrack(episode.playerMode);
	}

}
