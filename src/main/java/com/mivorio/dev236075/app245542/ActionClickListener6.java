/*
 * Click listener that calls startPlayback on the held episode screen, passing that screen's own
 * streamMode field as the mode.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class ActionClickListener6 implements View.OnClickListener {
	final Podcast3895_Episode episode;

	ActionClickListener6(final Podcast3895_Episode obj) {
		episode = obj;
	}

	@Override
	public final void onClick(final View v) {
		episode.startPlayback(episode.streamMode);
	}
}
