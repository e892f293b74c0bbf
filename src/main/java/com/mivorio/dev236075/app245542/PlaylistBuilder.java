/*
 * Adds no behaviour: both constructors pass their arguments unchanged to the matching
 * PlaylistExpander constructors, so everything else is inherited.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;

/**
 * The name some podcasts use for PlaylistExpander: the same builder and expander.
 */
public class PlaylistBuilder extends PlaylistExpander {

	public PlaylistBuilder(Context context) {
		super(context);
	}

	public PlaylistBuilder(String id, CharSequence name) {
		super(id, name);
	}
}
