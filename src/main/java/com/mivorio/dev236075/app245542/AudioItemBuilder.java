/*
 * Mutable builder for AudioItem. Callers copy an existing item, change a field such as url, and
 * call build to get a new item.
 */
package com.mivorio.dev236075.app245542;

public final class AudioItemBuilder
{
    String title;
    String url;
    String artist;
    String album;
    String genre;
    String artworkUrl;
    SourceType sourceType;
    int duration;//NOPMD

    /**
     * Starts every text field empty, the source type as URI and the duration at zero.
     */
    public AudioItemBuilder()
    {
        super();
        title = "";
        url = "";
        artist = "";
        sourceType = SourceType.URI;
        album = "";
        artworkUrl = "";
        genre = "";
        duration = 0;
    }

    /**
     * Copies every field from item, so item must not be null.
     */
    public AudioItemBuilder(AudioItem item)
    {
        super();
        this.title = item.title;
        this.url = item.url;
        this.artist = item.artist;
        this.sourceType = item.sourceType;
        this.album = item.album;
        this.artworkUrl = item.artworkUrl;
        this.genre = item.genre;
        this.duration = item.duration;
    }

    public AudioItem build()
    {
        return new AudioItem(this, (byte)0);
    }
}
