/*
 * Click handler that forwards every click to the episode's pausePlayback; the extra byte
 * constructor argument is unused and only delegates.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class Podcast3925_EpisodePlayClickListener implements View.OnClickListener {

	final Podcast3925_Episode episode;
	
	private Podcast3925_EpisodePlayClickListener(Podcast3925_Episode episode) {
		this.episode = episode;
	}
	
	Podcast3925_EpisodePlayClickListener(Podcast3925_Episode episode, byte dummy) {
		this(episode);
	}

	@Override
	public final void onClick(final View view) {
		this.episode.pausePlayback();
	}

}
