/*
 * Keeps one Entry per URI in insertion order. Writes create the entry on first use through
 * entry(), while reads of an unknown URI return defaults without adding one. The map crosses
 * process boundaries as a Parcelable and is saved and loaded through write and read, which use the
 * same field order. setState and setStateAt report each change to a single listener, which is
 * called without holding the map's lock. File paths join the shared static cache directory with
 * each entry's file name.
 */
package com.mivorio.dev236075.app245542;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache of one screen: for each item URI, the name of its downloaded file in the cache
 * directory, whether the download is complete, the saved playback position and the cache status.
 * Any setter creates the entry for its URI. The listener is not parcelled or saved.
 */
public class AudioCacheMap implements AudioCache, Parcelable
{
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    static final AudioCacheMap EMPTY = new AudioCacheMap();
    /**
     * Written first in a saved cache file.
     */
    static final int FILE_VERSION = 1;

    /**
     * Set by AudioCacheService from its context; ends with a separator.
     */
    private static String cacheDirectory = "";

    /**
     * Insertion order means parcels and saved files list entries in the order they were first
     * added.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
    /**
     * Holds at most one listener; addListener replaces the previous one.
     */
    private CacheListener listener;

    static final class Entry
    {
        String fileName = "";
        boolean downloaded;
        /**
         * -1 stands for no saved position, the same value getInt returns for an unknown URI.
         */
        int position = -1;
        CacheStatus state = CacheStatus.NONE;
    }

    public AudioCacheMap()
    {
        super();
    }

    AudioCacheMap(Parcel parcel, byte unused)
    {
        super();
        // Reads fields in the order writeToParcel writes them: URI, file name, downloaded as an
        // int, position, then state name.
        int count = parcel.readInt();
        for (int i = 0; i < count; i++)
        {
            Entry entry = new Entry();
            String uri = parcel.readString();
            entry.fileName = parcel.readString();
            entry.downloaded = parcel.readInt() != 0;
            entry.position = parcel.readInt();
            // valueOf throws IllegalArgumentException for an unknown name; unlike read, this path
            // does not turn it into an IOException.
            entry.state = CacheStatus.valueOf(parcel.readString());
            entries.put(uri, entry);
        }
    }

    static void setCacheDirectory(File dir)
    {
        // A null directory leaves the previous value in place.
        if (dir != null)
        {
            // A directory /data/files becomes /data/files/audio/.
            cacheDirectory = dir.getAbsolutePath() + File.separator + "audio" + File.separator;
        }
    }

    /**
     * The only place entries are created; it is synchronized so that two first writes for one URI
     * produce a single entry.
     */
    private synchronized Entry entry(String uri)
    {
        Entry entry = entries.get(uri);
        if (entry == null)
        {
            entry = new Entry();
            entries.put(uri, entry);
        }
        return entry;
    }

    @Override
    public void addListener(CacheListener listener)
    {
        this.listener = listener;
    }

    @Override
    public String getCacheDirectory()
    {
        return cacheDirectory;
    }

    @Override
    public synchronized boolean isCached(String uri)
    {
        return entries.containsKey(uri);
    }

    @Override
    public synchronized boolean isReady(String uri)
    {
        Entry entry = entries.get(uri);
        return entry != null && entry.downloaded;
    }

    @Override
    public synchronized CacheItem getCacheItem(String uri)
    {
        Entry entry = entries.get(uri);
        if (entry == null)
        {
            return CacheItem.empty();
        }
        // Builds a new CacheItem from the entry's fields, using the full file path.
        return new CacheItem(entry.state, entry.position, getFilePath(uri), entry.downloaded);
    }

    /**
     * A new file name for the URI: a hash of the whole URI, then the last part of its path, so
     * that equal names on different hosts do not meet.
     */
    @Override
    public String getUrl(String uri)
    {
        String path = uri;
        int query = path.indexOf('?');
        if (query >= 0)
        {
            path = path.substring(0, query);
        }
        String last = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return String.format("%08x_%s", uri.hashCode(), last);
    }

    @Override
    public synchronized String getFilePath(String uri)
    {
        Entry entry = entries.get(uri);
        // With no entry or no file name the result is an empty path, not the bare directory.
        if (entry == null || entry.fileName.length() == 0)
        {
            return "";
        }
        return cacheDirectory + entry.fileName;
    }

    @Override
    public synchronized int getInt(String uri)
    {
        Entry entry = entries.get(uri);
        return entry != null ? entry.position : -1;
    }

    @Override
    public void putInt(String uri, int position)
    {
        entry(uri).position = position;
    }

    @Override
    public synchronized String getString(String uri)
    {
        Entry entry = entries.get(uri);
        return entry != null ? entry.fileName : "";
    }

    @Override
    public void putString(String uri, String fileName)
    {
        // Null is stored as an empty name, so getFilePath's length check never meets null.
        entry(uri).fileName = fileName != null ? fileName : "";
    }

    @Override
    public void putBoolean(String uri, boolean downloaded)
    {
        entry(uri).downloaded = downloaded;
    }

    @Override
    public synchronized CacheStatus getState(String uri)
    {
        Entry entry = entries.get(uri);
        return entry != null ? entry.state : CacheStatus.NONE;
    }

    @Override
    public void setStateAt(String uri, int position, CacheStatus state)
    {
        Entry entry = entry(uri);
        entry.position = position;
        entry.state = state;
        // The listener is called only after both position and state are set.
        notifyListener(uri, state);
    }

    @Override
    public void setState(String uri, CacheStatus state)
    {
        entry(uri).state = state;
        notifyListener(uri, state);
    }

    private void notifyListener(String uri, CacheStatus state)
    {
        // The listener is read into a local once, so a concurrent addListener cannot change it
        // between the check and the call.
        CacheListener l = listener;
        if (l != null)
        {
            l.onStateChanged(uri, state);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel parcel, int flags)
    {
        // The count comes first so that the Parcel constructor knows how many entries to read.
        parcel.writeInt(entries.size());
        for (Map.Entry<String, Entry> e : entries.entrySet())
        {
            parcel.writeString(e.getKey());
            parcel.writeString(e.getValue().fileName);
            parcel.writeInt(e.getValue().downloaded ? 1 : 0);
            parcel.writeInt(e.getValue().position);
            parcel.writeString(e.getValue().state.name());
        }
    }

    /**
     * The cache file format: version, count, then per entry the URI, file name, downloaded flag,
     * position and status name.
     */
    synchronized void write(DataOutputStream out) throws IOException
    {
        // Writing the version first lets read reject a file in another format before it parses any
        // entry.
        out.writeInt(FILE_VERSION);
        out.writeInt(entries.size());
        for (Map.Entry<String, Entry> e : entries.entrySet())
        {
            out.writeUTF(e.getKey());
            out.writeUTF(e.getValue().fileName);
            out.writeBoolean(e.getValue().downloaded);
            out.writeInt(e.getValue().position);
            out.writeUTF(e.getValue().state.name());
        }
    }

    static AudioCacheMap read(DataInputStream in) throws IOException
    {
        // Any version other than FILE_VERSION fails the whole read, which AudioCacheLoader reports
        // as ERROR.
        if (in.readInt() != FILE_VERSION)
        {
            throw new IOException("Unknown cache file version");
        }
        AudioCacheMap map = new AudioCacheMap();
        // A count larger than the file holds ends in an EOFException from the next read.
        int count = in.readInt();
        for (int i = 0; i < count; i++)
        {
            Entry entry = new Entry();
            String uri = in.readUTF();
            entry.fileName = in.readUTF();
            entry.downloaded = in.readBoolean();
            entry.position = in.readInt();
            try
            {
                entry.state = CacheStatus.valueOf(in.readUTF());
            }
            catch (IllegalArgumentException e)
            {
                // An unknown status name becomes an IOException, so callers handle a single
                // exception type for any bad file.
                throw new IOException("Unknown cache status", e);
            }
            map.entries.put(uri, entry);
        }
        return map;
    }
}
