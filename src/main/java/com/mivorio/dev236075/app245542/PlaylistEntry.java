/*
 * Playlist entry owned by a PlaylistHolder; its text fields start empty and its item list starts
 * empty. The byte constructor only forwards to the private one.
 */
package com.mivorio.dev236075.app245542;

import java.util.ArrayList;
import java.util.List;

final class PlaylistEntry
{
    final PlaylistHolder holder;
    String title;
    String url;
    String genre;
    List items;
    String imageUrl;

    private PlaylistEntry(PlaylistHolder holder)
    {
        super();
        this.holder = holder;
        title = "";
        url = "";
        genre = "";
        imageUrl = "";
        items = new ArrayList();
    }

    PlaylistEntry(PlaylistHolder holder, byte unused)
    {
        this(holder);
    }
}
