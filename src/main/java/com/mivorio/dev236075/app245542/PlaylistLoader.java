/*
 * Subclass of PlaylistStore that adds no behaviour; both constructors pass straight through, so it
 * loads or saves exactly as a store does.
 */
package com.mivorio.dev236075.app245542;

/**
 * The name some podcasts use for PlaylistStore: the same JSON playlist file.
 */
public class PlaylistLoader extends PlaylistStore {

	public PlaylistLoader() {
		super();
	}

	public PlaylistLoader(Playlist playlist) {
		super(playlist);
	}
}
