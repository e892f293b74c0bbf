/*
 * Maps the type words of the podcasts' track arrays to kinds and answers questions about a kind.
 * fromTrackType and toTrackType convert between word and kind. resolve turns URI into REMOTE or
 * ASSET from the address. The is methods are one-line predicates, several of them aliases of
 * isLiveStream, isLocal or isComplete.
 */
package com.mivorio.dev236075.app245542;

/**
 * Kind of an audio item, named in the podcasts' track type arrays: "asset" (a file bundled in the
 * assets under the playlist folder), "remote" (an http file that can be downloaded or streamed),
 * "stream" (a live stream, never cached) and "feed" (an RSS feed that the playlist manager expands
 * into remote items). URI is the builder's default: the kind follows from the address.
 */
enum SourceType
{
    URI, ASSET, REMOTE, STREAM, FEED;

    /**
     * The kind a track type word names; null or an unknown word gives URI.
     */
    public static SourceType fromTrackType(String trackType)
    {
        // Matching is exact and case-sensitive, so Asset or ASSET also gives URI.
        if ("asset".equals(trackType)) {
            return ASSET;
        }
        if ("remote".equals(trackType)) {
            return REMOTE;
        }
        if ("stream".equals(trackType)) {
            return STREAM;
        }
        if ("feed".equals(trackType)) {
            return FEED;
        }
        return URI;
    }

    /**
     * The track type word of this kind, the reverse of fromTrackType.
     */
    public String toTrackType()
    {
        // URI maps to an empty word, which fromTrackType turns back into URI. The others give
        // their lower-case names; REMOTE gives remote, for example. Locale.US keeps the lowering
        // the same whatever the device language.
        return this == URI ? "" : name().toLowerCase(java.util.Locale.US);
    }

    /**
     * This kind, or for URI the kind of the address: http(s) is remote, anything else an asset.
     */
    public SourceType resolve(String uri)
    {
        if (this != URI) {
            return this;
        }
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://")) ? REMOTE : ASSET;
    }

    public boolean isLiveStream()
    {
        return this == STREAM;
    }

    /**
     * isLive, isStream and isStreamOnly are all aliases of isLiveStream.
     */
    public boolean isLive()
    {
        return isLiveStream();
    }

    public boolean isStream()
    {
        return isLiveStream();
    }

    public boolean isStreamOnly()
    {
        return isLiveStream();
    }

    public boolean isRemote()
    {
        return this == REMOTE;
    }

    public boolean isFeed()
    {
        return this == FEED;
    }

    /** On the network: a remote file or a live stream. */
    public boolean isOnline()
    {
        return this == REMOTE || this == STREAM;
    }

    public boolean isLocal()
    {
        return this == ASSET;
    }

    /**
     * Same as isLocal; only ASSET answers true.
     */
    public boolean isLocalFile()
    {
        return isLocal();
    }

    /** The media is at hand (bundled), so nothing needs to be downloaded. */
    public boolean isComplete()
    {
        return isLocal();
    }

    /**
     * isDone, isValid and exists all repeat isComplete, so they are true only for ASSET.
     */
    public boolean isDone()
    {
        return isComplete();
    }

    public boolean isValid()
    {
        return isComplete();
    }

    public boolean exists()
    {
        return isComplete();
    }

    /** Nothing to download: only remote files have a download. */
    public boolean isEmpty()
    {
        // True for every kind except REMOTE, so FEED, STREAM and URI also count as having nothing
        // to download.
        return this != REMOTE;
    }
}
