package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * A click calls the episode's pausePlayback; the package constructor forwards to the private one
 * and ignores its byte argument.
 */
final class PlayButtonListener implements View.OnClickListener {
	final Podcast3932_Episode	episode;
	
	private PlayButtonListener(final Podcast3932_Episode inEpisode) {
		episode = inEpisode;
	}
	
	PlayButtonListener(final Podcast3932_Episode inEpisode, final byte unused) {
		this(inEpisode);
	}
	
	@Override
	public void onClick(final View v) {
		episode.pausePlayback();
	}
}
