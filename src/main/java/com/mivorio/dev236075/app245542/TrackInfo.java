/*
 * Immutable value: the constructor copies all eight tags from a TrackInfoBuilder, turning null
 * into "", and the getters return the stored strings unchanged.
 */
package com.mivorio.dev236075.app245542;

/**
 * Tags of an audio file (title, artist, album, year, duration, genre, track) and the URL they
 * were read from. empty() is the one "no information" value, compared by identity. Strings are
 * never null.
 */
public final class TrackInfo
{
    /**
     * Built once from a builder with nothing set, so every field is ""; a TrackInfo built
     * elsewhere from empty tags holds the same values but is not == to this one.
     */
    private static final TrackInfo EMPTY = new TrackInfo(new TrackInfoBuilder());

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;
    private final String track;
    private final String url;

    TrackInfo(TrackInfoBuilder builder)
    {
        // The builder's fields are read once here, so changing the builder afterwards leaves this
        // object as it was.
        title = text(builder.title);
        artist = text(builder.artist);
        album = text(builder.album);
        year = text(builder.year);
        duration = text(builder.duration);
        genre = text(builder.genre);
        track = text(builder.track);
        url = text(builder.url);
    }

    private static String text(String s)
    {
        return s == null ? "" : s;
    }

    public static TrackInfo empty()
    {
        return EMPTY;
    }

    public String getTitle()
    {
        return title;
    }

    public String getArtist()
    {
        return artist;
    }

    /**
     * c, d and e return exactly what getArtist, getAlbum and getYear return.
     */
    public String c() { return getArtist(); }

    public String getAlbum()
    {
        return album;
    }

    public String d() { return getAlbum(); }

    public String getYear()
    {
        return year;
    }

    public String e() { return getYear(); }

    /** Duration text in milliseconds, as the retriever reports it. */
    public String getDuration()
    {
        return duration;
    }

    public String getGenre()
    {
        return genre;
    }

    public String getTrack()
    {
        return track;
    }

    public String getUrl()
    {
        return url;
    }
}
