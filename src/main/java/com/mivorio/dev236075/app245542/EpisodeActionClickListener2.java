/*
 * Starts playback of the episode's track in its current playMode when the view is clicked.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeActionClickListener2 implements View.OnClickListener {
	final Podcast3934_Episode episode;

	private EpisodeActionClickListener2(Podcast3934_Episode episode) {
        this.episode = episode;
	}

	/**
	 * The byte argument is ignored; this constructor only forwards to the private one.
	 */
	EpisodeActionClickListener2(Podcast3934_Episode episode, byte unused) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
        episode.playTrack(episode.playMode);
	}
}
