package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {
	final Podcast3934_Episode episode;

	private EpisodeClickListener(Podcast3934_Episode episode) {
        this.episode = episode;
	}

	/**
	 * The byte parameter only selects this constructor; its value is never read.
	 */
	EpisodeClickListener(Podcast3934_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
        episode.pausePlayback();
	}
}
