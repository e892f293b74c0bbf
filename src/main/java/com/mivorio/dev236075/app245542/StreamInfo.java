/*
 * Holds one immutable snapshot of a stream server's statistics, which the metadata listeners read
 * through its getters. Every field is final and set once in the package-private constructor, which
 * both the public constructor and the shared EMPTY instance go through. The many one-line getters
 * forward to eight core ones.
 */
package com.mivorio.dev236075.app245542;

/**
 * Status of a live stream as its SHOUTcast server reports it (7.html: current listeners, status,
 * peak, max, unique listeners, bitrate, song title). empty() is the one "no information" value,
 * compared by identity. Strings are never null.
 */
public class StreamInfo
{
    /**
     * Built with live false, unlike anything from the public constructor, and with status 0, so
     * isAvailable() is false for it.
     */
    private static final StreamInfo EMPTY = new StreamInfo("", 0, 0, 0, 0, 0, 0, "", false);

    private final String url;
    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;
    private final boolean live;

    /** The status of the live stream at url, in the order of the 7.html fields. */
    public StreamInfo(String url, int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle)
    {
        // Every object made through this public constructor reports isLive() true.
        this(url, currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate, songTitle, true);
    }

    StreamInfo(String url, int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle, boolean live)
    {
        // Replacing null with "" is what lets StreamInfoCallback8 and the listeners call
        // getSongTitle().length() with no null check.
        this.url = url == null ? "" : url;
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle == null ? "" : songTitle;
        this.live = live;
    }

    public static StreamInfo empty()
    {
        return EMPTY;
    }

    /**
     * Both return the shared EMPTY object itself, so their results stay identical by reference to
     * empty().
     */
    public static StreamInfo createEmpty() { return empty(); }
    public static StreamInfo getEmptyInfo() { return empty(); }

    /** The queried stream URL. */
    public String getUrl()
    {
        return url;
    }

    /** 1 when a source is connected (online), 0 when not. */
    public int getStatus()
    {
        return status;
    }

    public int getStreamStatus() { return getStatus(); }
    public int getOnlineStatus() { return getStatus(); }
    public int getOnlineFlag() { return getStatus(); }
    public int getServerStatus() { return getStatus(); }

    /**
     * Any nonzero status counts as available, not just 1; EMPTY gives false.
     */
    public boolean isAvailable()
    {
        return status != 0;
    }

    /** Information about a live stream. */
    public boolean isLive()
    {
        return live;
    }

    public int getCurrentListeners()
    {
        return currentListeners;
    }

    public int getListenerCount() { return getCurrentListeners(); }

    public int getUniqueListeners()
    {
        return uniqueListeners;
    }

    /**
     * Returns the unique-listener count; there is no separate total field.
     */
    public int getTotalListeners() { return getUniqueListeners(); }

    public int getPeakListeners()
    {
        return peakListeners;
    }


    public int getMaxListeners()
    {
        return maxListeners;
    }

    public int getCapacity() { return getMaxListeners(); }
    public int getListenerCapacity() { return getMaxListeners(); }
    public int getListenerLimit() { return getMaxListeners(); }

    public int getBitrate()
    {
        return bitrate;
    }


    public String getSongTitle()
    {
        return songTitle;
    }

    /**
     * All five forward to getSongTitle, so each gives "" when no title was given.
     */
    public String getCurrentSong() { return getSongTitle(); }
    public String getStreamTitle() { return getSongTitle(); }
    public String getTitle() { return getSongTitle(); }
    public String getDescription() { return getSongTitle(); }
    public String getName() { return getSongTitle(); }
}
