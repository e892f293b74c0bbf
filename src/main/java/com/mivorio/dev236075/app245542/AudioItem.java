/*
 * One immutable-by-convention track value that crosses process and component boundaries as a
 * Parcel. All constructors end in the full constructor, which turns null strings into empty ones
 * and a null kind into URI. Every getter reads those fields. The many alias methods delegate to a
 * few core getters and predicates, which read the kind through SourceType.resolve(url). Items are
 * equal when their URIs match, and other fields are ignored. A single shared empty item stands for
 * "nothing playing".
 */
package com.mivorio.dev236075.app245542;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a file bundled in the assets under the playlist folder, a remote file
 * that can be downloaded or streamed, or a live stream that is never cached. The URI is the key of
 * the item everywhere (cache, intents, playlist lookups); for an asset it is the file name relative
 * to the playlist folder. The kind is kept in sourceType, so it survives copies through
 * AudioItemBuilder. Strings are never null; the duration is in seconds.
 */
public final class AudioItem implements Parcelable
{
    /**
     * Parcelable requires this static field for rebuilding items from a Parcel or an intent extra.
     */
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Created at class load from a fresh builder, so every caller of empty() and its aliases gets
     * this very object.
     */
    private static final AudioItem EMPTY = new AudioItem(new AudioItemBuilder(), (byte)0);

    String title;
    String url;
    String artist;
    String album;
    String genre;
    String artworkUrl;
    SourceType sourceType;
    int duration;
    String description;
    String year;
    String date;
    String link;

    AudioItem(AudioItemBuilder builder, byte unused)
    {
        // The builder supplies only url, title, artist, album, genre, artworkUrl, duration and
        // kind. Description, year, date and link always start as empty strings.
        this(builder.url, builder.title, "", builder.artist, builder.album, builder.genre, "", "", "",
                builder.artworkUrl, builder.duration, builder.sourceType);
    }

    AudioItem(Parcel parcel, byte unused)
    {
        // Java evaluates arguments left to right, so the reads happen in exactly the order
        // writeToParcel wrote them. That order is url, title, description, artist, album, genre,
        // year, date, link, artwork, duration, then kind. SourceType.valueOf throws
        // IllegalArgumentException if the kind name is not a constant of the enum.
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readInt(),
                SourceType.valueOf(parcel.readString()));
    }

    /**
     * An item with every field; null strings become "", a null kind becomes URI (kind from the
     * address). year and date are raw texts for DateParser (the list screens parse a non-empty
     * year without a null check, so it must be a bare year or a date DateParser reads); duration
     * is in seconds.
     */
    AudioItem(String url, String title, String description, String artist, String album, String genre,
            String year, String date, String link, String artworkUrl, int duration, SourceType sourceType)
    {
        this.url = text(url);
        this.title = text(title);
        this.description = text(description);
        this.artist = text(artist);
        this.album = text(album);
        this.genre = text(genre);
        this.year = text(year);
        this.date = text(date);
        this.link = text(link);
        this.artworkUrl = text(artworkUrl);
        this.duration = duration;
        this.sourceType = sourceType == null ? SourceType.URI : sourceType;
    }

    /**
     * Keeps the never-null rule for every string field, so callers can call equals or length
     * without checks.
     */
    private static String text(String s)
    {
        return s == null ? "" : s;
    }

    /**
     * No file descriptors are written, so there are no special contents to flag.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Any change to this order must be mirrored in the Parcel constructor, or fields shift into
     * each other. The kind is written by enum name, so renaming a SourceType constant breaks
     * reading older parcels; reordering the constants does not.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(url);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(artist);
        parcel.writeString(album);
        parcel.writeString(genre);
        parcel.writeString(year);
        parcel.writeString(date);
        parcel.writeString(link);
        parcel.writeString(artworkUrl);
        parcel.writeInt(duration);
        parcel.writeString(sourceType.name());
    }

    // ---- empty item (one shared instance, compared by identity) ----

    public static AudioItem empty()
    {
        return EMPTY;
    }

    /**
     * All of these return the same shared instance as empty().
     */
    public static AudioItem emptyItem() { return empty(); }
    public static AudioItem createEmpty() { return empty(); }
    public static AudioItem getEmptyItem() { return empty(); }
    public static AudioItem none() { return empty(); }

    // ---- kind ----

    /**
     * The kind of this item: the stored one, or for URI the kind of the address.
     */
    public SourceType getSourceType()
    {
        // The stored kind is never returned raw; resolve gets the item's URI so a URI kind can
        // become the address's kind.
        return sourceType.resolve(url);
    }

    /**
     * Every alias here returns the resolved kind, whatever the name suggests.
     */
    public SourceType getTrackType() { return getSourceType(); }
    public SourceType getType() { return getSourceType(); }
    public SourceType getAudioUri() { return getSourceType(); }
    public SourceType getStream() { return getSourceType(); }
    public SourceType getMediaType() { return getSourceType(); }
    public SourceType getMediaInfo() { return getSourceType(); }
    public SourceType getMedia() { return getSourceType(); }
    public SourceType getEnclosure() { return getSourceType(); }
    public SourceType getLocation() { return getSourceType(); }
    public SourceType getMediaLocation() { return getSourceType(); }
    public SourceType getOptions() { return getSourceType(); }
    public SourceType getCacheInfo() { return getSourceType(); }
    public SourceType getDownload() { return getSourceType(); }
    public SourceType getDownloadInfo() { return getSourceType(); }
    public SourceType getFileInfo() { return getSourceType(); }
    public SourceType getCacheFile() { return getSourceType(); }
    public SourceType getSource() { return getSourceType(); }

    public PlayMode getPlayMode()
    {
        // Only live streams differ. Assets and remote files both report STREAM.
        return isLiveStream() ? PlayMode.LIVE_STREAM : PlayMode.STREAM;
    }

    public AudioStreamInfo getStreamInfo()
    {
        // A new object per call, holding the URI and the live flag as they are at that moment.
        return new AudioStreamInfo(url, isLiveStream());
    }

    // ---- getters ----

    public String getTitle()
    {
        return title;
    }

    public String getEpisodeTitle() { return getTitle(); }

    /** The key of the item: cache key, intent URI and playlist lookup key. */
    public String getUri()
    {
        // Never null, because the constructor turns null into "".
        return url;
    }

    /**
     * All these names return the same URI string.
     */
    public String getUrl() { return getUri(); }
    public String getKey() { return getUri(); }
    public String getFileName() { return getUri(); }
    public String getCacheKey() { return getUri(); }
    public String getFile() { return getUri(); }
    public String getFileUrl() { return getUri(); }
    public String getId() { return getUri(); }

    public String getDescription()
    {
        return description;
    }


    public String getArtist()
    {
        return artist;
    }

    /**
     * Aliases of the artist field.
     */
    public String getAuthor() { return getArtist(); }
    public String getSpeaker() { return getArtist(); }
    public String getComposer() { return getArtist(); }
    public String getPublisher() { return getArtist(); }
    public String getOwner() { return getArtist(); }

    public String getAlbum()
    {
        return album;
    }

    /**
     * Each of these aliases returns the matching core field unchanged.
     */
    public String getSeries() { return getAlbum(); }

    public String getGenre()
    {
        return genre;
    }

    public String getCategory() { return getGenre(); }

    public String getYear()
    {
        return year;
    }

    /**
     * Returns the year text, not the date field.
     */
    public String getReleaseDate() { return getYear(); }

    /** The raw date text (for DateParser). */
    public String getDate()
    {
        return date;
    }

    /**
     * Aliases of the raw date text.
     */
    public String getPubDate() { return getDate(); }
    public String getDateText() { return getDate(); }
    public String getDateString() { return getDate(); }

    public String getLink()
    {
        return link;
    }

    /**
     * Returns the link field.
     */
    public String getArtistUrl() { return getLink(); }

    public String getArtworkUrl()
    {
        return artworkUrl;
    }

    /** Items carry no metadata text of their own. */
    public String getMetadata()
    {
        return "";
    }

    /** Duration in seconds, 0 if unknown. */
    public int getDuration()
    {
        return duration;
    }

    public int getDurationSeconds() { return getDuration(); }

    // ---- kind predicates ----

    /** A live stream: played directly, never cached. */
    public boolean isLiveStream()
    {
        // The live, remote and asset predicates all ask the resolved kind, so an item stored as
        // URI is classified by its address.
        return getSourceType().isLiveStream();
    }

    /**
     * Each alias returns exactly isLiveStream().
     */
    public boolean isLive() { return isLiveStream(); }
    public boolean isStreamOnly() { return isLiveStream(); }
    public boolean isStream() { return isLiveStream(); }
    public boolean isRemoteOnly() { return isLiveStream(); }

    /** A remote file (not live): can be downloaded into the cache or streamed. */
    public boolean isDownloadable()
    {
        return getSourceType().isRemote();
    }

    /**
     * Each alias returns exactly isDownloadable().
     */
    public boolean isRemote() { return isDownloadable(); }
    public boolean isCacheable() { return isDownloadable(); }
    public boolean isStreamable() { return isDownloadable(); }
    public boolean isRemoteFile() { return isDownloadable(); }
    public boolean canCache() { return isDownloadable(); }
    public boolean hasMedia() { return isDownloadable(); }
    public boolean hasEnclosure() { return isDownloadable(); }
    public boolean requiresCaching() { return isDownloadable(); }
    public boolean needsDownload() { return isDownloadable(); }
    public boolean isAutoDownload() { return isDownloadable(); }
    public boolean isDownloadAllowed() { return isDownloadable(); }

    /** A file bundled in the assets, opened as folder + "/" + getUri(). */
    public boolean isAsset()
    {
        return getSourceType().isLocal();
    }

    /**
     * Each alias returns exactly isAsset().
     */
    public boolean isLocal() { return isAsset(); }
    public boolean isLocalFile() { return isAsset(); }
    public boolean isAssetFile() { return isAsset(); }
    public boolean isInAssets() { return isAsset(); }
    public boolean isBundledAsset() { return isAsset(); }
    public boolean isLocalAsset() { return isAsset(); }
    public boolean needsMetadata() { return isAsset(); }

    /** Played at once, without the cache: a bundled asset or a live stream. */
    public boolean isPlayedDirectly()
    {
        // An item the kind classifies as neither asset nor live falls through to the cache or
        // stream path.
        return isAsset() || isLiveStream();
    }

    /**
     * Each alias returns exactly isPlayedDirectly(), whatever its name.
     */
    public boolean isBundled() { return isPlayedDirectly(); }
    public boolean isEmbedded() { return isPlayedDirectly(); }
    public boolean isAppResource() { return isPlayedDirectly(); }
    public boolean isResource() { return isPlayedDirectly(); }
    public boolean isIncluded() { return isPlayedDirectly(); }
    public boolean isSpecial() { return isPlayedDirectly(); }
    public boolean isSavedFile() { return isPlayedDirectly(); }
    public boolean isLocalContent() { return isPlayedDirectly(); }
    public boolean isExternal() { return isPlayedDirectly(); }
    public boolean isExternalUrl() { return isPlayedDirectly(); }
    public boolean isFile() { return isPlayedDirectly(); }
    public boolean isPending() { return isPlayedDirectly(); }
    public boolean hasResourceId() { return isPlayedDirectly(); }
    public boolean hasContentUri() { return isPlayedDirectly(); }

    /** Every item can be played; the negative guards below hold for none. */
    public boolean isPlayable()
    {
        return true;
    }

    /**
     * Each is the negation of isPlayable, so each reads no field.
     */
    public boolean isUnplayable() { return !isPlayable(); }
    public boolean isUnavailable() { return !isPlayable(); }
    public boolean isUnsupported() { return !isPlayable(); }
    public boolean isWebLink() { return !isPlayable(); }
    public boolean isProtected() { return !isPlayable(); }
    public boolean isStreamUnavailable() { return !isPlayable(); }
    public boolean isDisabled() { return !isPlayable(); }
    public boolean isCacheDisabled() { return !isPlayable(); }
    public boolean isFileOnly() { return !isPlayable(); }
    public boolean isAlwaysPlay() { return !isPlayable(); }
    public boolean isDownloaded() { return !isPlayable(); }
    public boolean isDownloading() { return !isPlayable(); }

    // ---- equality: same URI ----

    public boolean isSameAs(AudioItem other)
    {
        // Only URIs are compared, so two items with the same url and different titles count as the
        // same. The url field is never null, so equals cannot throw; a null other gives false.
        return other != null && url.equals(other.url);
    }

    /**
     * Instance aliases of isSameAs.
     */
    public boolean isSameItem(AudioItem other) { return isSameAs(other); }
    public boolean matches(AudioItem other) { return isSameAs(other); }
    public boolean isSame(AudioItem other) { return isSameAs(other); }
    public boolean isSameTrack(AudioItem other) { return isSameAs(other); }
    public boolean sameAs(AudioItem other) { return isSameAs(other); }

    /** Both null, or both items with the same URI. */
    public static boolean isSameItem(AudioItem first, AudioItem second)
    {
        // With first null the answer is second == null; otherwise it is first.isSameAs(second),
        // which is false for a null second.
        return first == null ? second == null : first.isSameAs(second);
    }

    /**
     * Static aliases of isSameItem(first, second).
     */
    public static boolean isSame(AudioItem first, AudioItem second) { return isSameItem(first, second); }
    public static boolean isSameTrack(AudioItem first, AudioItem second) { return isSameItem(first, second); }
    public static boolean areSame(AudioItem first, AudioItem second) { return isSameItem(first, second); }
    public static boolean matches(AudioItem first, AudioItem second) { return isSameItem(first, second); }
}
