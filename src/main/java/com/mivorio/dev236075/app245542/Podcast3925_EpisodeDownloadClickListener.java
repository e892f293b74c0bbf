/*
 * Click handler that starts playback by passing the episode's current playMode to playWithMode;
 * the byte argument only selects the package-visible constructor.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class Podcast3925_EpisodeDownloadClickListener implements View.OnClickListener {

	final Podcast3925_Episode episode;
	
	private Podcast3925_EpisodeDownloadClickListener(Podcast3925_Episode episode) {
		this.episode = episode;
	}
	
	Podcast3925_EpisodeDownloadClickListener(Podcast3925_Episode episode, byte dummy) {
		this(episode);
	}

	@Override
	public final void onClick(final View view) {
		PlayMode playMode = this.episode.playMode;
		this.episode.playWithMode(playMode);
	}

}
