/*
 * An immutable cache entry: every field is final and set once in the constructor, which turns a
 * null status into CacheStatus.NONE and a null path into an empty string, so neither getter
 * returns null. The shared EMPTY instance has status NONE, position 0, an empty path and false.
 * getState returns the status, and each is- accessor returns the downloaded flag.
 */
package com.mivorio.dev236075.app245542;

/**
 * One entry of the audio cache: its status, the saved play position (ms), the path of the local
 * file and whether the file is downloaded. empty() is the one "not in the cache" value.
 */
public final class CacheItem
{
    /**
     * Built once when the class loads, and every empty() call returns this same instance.
     */
    private static final CacheItem EMPTY = new CacheItem(CacheStatus.NONE, 0, "", false);

    private final CacheStatus status;
    private final int position;
    private final String filePath;
    private final boolean downloaded;

    CacheItem(CacheStatus status, int position, String filePath, boolean downloaded)
    {
        // Replacing null here lets callers compare the status with == and never meet a null.
        this.status = status == null ? CacheStatus.NONE : status;
        this.position = position;
        this.filePath = filePath == null ? "" : filePath;
        this.downloaded = downloaded;
    }

    public static CacheItem empty()
    {
        return EMPTY;
    }

    public CacheStatus getStatus()
    {
        return status;
    }

    public CacheStatus getState() { return getStatus(); }

    /** The saved play position in milliseconds. */
    public int getPosition()
    {
        return position;
    }

    /** The path of the local file in the cache directory. */
    public String getFilePath()
    {
        return filePath;
    }

    /** The file is downloaded (the flag is cleared when the file is missing). */
    public boolean isDownloaded()
    {
        return downloaded;
    }

    /**
     * Each of these accessors returns isDownloaded(), so for any entry they all give the same
     * answer.
     */
    public boolean isCached() { return isDownloaded(); }
    public boolean isComplete() { return isDownloaded(); }
    public boolean isCompleted() { return isDownloaded(); }
    public boolean isExpired() { return isDownloaded(); }
    public boolean isFlagged() { return isDownloaded(); }
    public boolean isInUse() { return isDownloaded(); }
    public boolean isKeep() { return isDownloaded(); }
    public boolean isKept() { return isDownloaded(); }
    public boolean isSaved() { return isDownloaded(); }
    public boolean isSavedOnDisk() { return isDownloaded(); }
    public boolean isDownloading() { return isDownloaded(); }
}
