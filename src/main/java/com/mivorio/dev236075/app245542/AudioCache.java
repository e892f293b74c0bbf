/*
 * Contract for an audio cache keyed by URI strings. It answers whether an entry is cached or
 * ready, gives URLs and file paths, stores int, string and boolean properties by name, and tracks
 * a CacheStatus for each entry.
 */
package com.mivorio.dev236075.app245542;

public interface AudioCache
{
    void addListener(CacheListener listener);

    String getCacheDirectory();

    boolean isCached(String uriValue);

    boolean isReady(String uriValue);

    CacheItem getCacheItem(String uriValue);

    String getUrl(String fileId);

    String getFilePath(String uriValue);

    int getInt(String propName);

    void putInt(String propName, int propValue);

    String getString(String propName);

    void putString(String propName, String propValue);

    void putBoolean(String propName, boolean propValue);

    CacheStatus getState(String uriValue);

    void setStateAt(String uriValue, int offset, CacheStatus newStatus);

    void setState(String uriValue, CacheStatus newStatus);
}
