/*
 * Subclasses must implement both setters; callers supply the playlist and cache through them.
 */
package com.mivorio.dev236075.app245542;

import android.widget.BaseAdapter;

/**
 * A list adapter over a playlist and the audio cache that gives each item's state.
 */
abstract class MapAdapter extends BaseAdapter
{
    abstract void setPlaylist(Playlist playlist);

    abstract void setCache(AudioCache cache);
}
