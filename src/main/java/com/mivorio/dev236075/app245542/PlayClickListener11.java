/*
 * Click listener that calls pausePlayback on the held episode screen and does nothing else.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener11 implements View.OnClickListener {
	final Podcast3895_Episode episode;

	PlayClickListener11(final Podcast3895_Episode obj) {
		episode = obj;
	}

	@Override
	public final void onClick(final View v) {
		episode.pausePlayback();
	}
}
