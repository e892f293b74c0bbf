package com.mivorio.dev236075.app245542;

import android.view.View;

final class NextButtonListener implements View.OnClickListener {
	final Podcast3932_Episode	episode;
	
	private NextButtonListener(final Podcast3932_Episode inEpisode) {
		episode = inEpisode;
	}
	
	/**
	 * The byte argument is ignored and only selects this constructor.
	 */
	NextButtonListener(final Podcast3932_Episode inEpisode, final byte unused) {
		this(inEpisode);
	}
	
	@Override
	public void onClick(final View v) {
		// playMode is read on each click, not when the listener is built.
		episode.play(episode.playMode);
	}
}
