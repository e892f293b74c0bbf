/*
 * Mutable holder whose package-private fields the TrackInfo constructor reads directly; every
 * setter returns this so calls chain, and build may be called again for another TrackInfo.
 */
package com.mivorio.dev236075.app245542;

/**
 * Builds a TrackInfo from tags that may be null.
 */
public final class TrackInfoBuilder
{
    /**
     * Any field left unset stays null and ends up as "" in the built TrackInfo.
     */
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;
    String track;
    String url;

    public TrackInfoBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public TrackInfoBuilder setArtist(String artist)
    {
        this.artist = artist;
        return this;
    }

    public TrackInfoBuilder setAlbum(String album)
    {
        this.album = album;
        return this;
    }

    public TrackInfoBuilder setYear(String year)
    {
        this.year = year;
        return this;
    }

    public TrackInfoBuilder setDuration(String duration)
    {
        this.duration = duration;
        return this;
    }

    public TrackInfoBuilder setGenre(String genre)
    {
        this.genre = genre;
        return this;
    }

    public TrackInfoBuilder setTrack(String track)
    {
        this.track = track;
        return this;
    }

    public TrackInfoBuilder setUrl(String url)
    {
        this.url = url;
        return this;
    }

    public TrackInfo build()
    {
        // Each call copies the current values into a new TrackInfo, so the builder can be changed
        // and built again.
        return new TrackInfo(this);
    }
}
