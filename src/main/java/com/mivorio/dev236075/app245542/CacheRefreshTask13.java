/*
 * Background pass that reconciles the podcast playlist with the audio cache service and redraws
 * the list when any entry changed. doInBackground walks the playlist and clears the cached flag
 * wherever podcast.isDownloaded does not confirm the file. When a player is bound, it also starts
 * downloads for queued items, resets stale PLAYING or STREAMING entries to STOPPED and writes the
 * player's live state onto the now-playing item. It returns a Boolean changed flag, which
 * onPostExecute reads on the UI thread. If playlist or audioCacheService is null, nothing is
 * modified and false is returned.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask13 extends AsyncTask
{
    final Podcast3908 podcast;

    public CacheRefreshTask13(Podcast3908 podcast1)
    {
        super();
        podcast = podcast1;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Set whenever any cache entry is modified; onPostExecute redraws the list only if it is
        // true.
        boolean changed = false;

        if(podcast.playlist != null && podcast.audioCacheService != null)
        {
            // Both storage checks are read once and reused for every item. When the first is
            // false, isDownloaded is never consulted, so every cached item gets its cached flag
            // cleared.
            boolean autoDeleteOldFiles = StorageChecker.isReadable();
            boolean startAutoDownload = StorageChecker.isWritable();

            if(podcast.audioService != null)
            {
                // currentItem comes from the player only when it plays this same playlist;
                // otherwise AudioItem.empty() is compared instead, and the now-playing update
                // below also requires playlistMatches.
                boolean playlistMatches = podcast.playlist.sameAs(podcast.audioService.getPlaylist());
                AudioItem currentItem = playlistMatches ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count;
                String uri;
                CacheItem cacheItem;
                boolean preferCachedFile;
                CacheStatus cacheStatus;
                int i = 0;
                boolean thisIsNowPlaying = false;
                count = podcast.playlist.size();
                // isCancelled is checked on each iteration so a cancelled task stops partway;
                // entries already changed stay changed, and AsyncTask then calls the empty
                // onCancelled instead of onPostExecute.
                for(; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = podcast.playlist.getItem(i);
                    // Null playlist slots are skipped without touching the cache.
                    if(audioItem == null)
                    {
                        continue;
                    }
                    uri = audioItem.getUri();
                    thisIsNowPlaying = audioItem.isSameAs(currentItem);
                    // Items the cache service does not contain get no cleanup or download, but can
                    // still receive the now-playing status below.
                    if(podcast.audioCacheService.contains(uri))
                    {
                        cacheItem = podcast.audioCacheService.getItem(uri);
                        if(cacheItem.isCached())
                        {
                            preferCachedFile = false;
                            if(autoDeleteOldFiles)
                            {
                                preferCachedFile = podcast.isDownloaded(uri);
                            }
                            if(!preferCachedFile)
                            {
                                podcast.audioCacheService.setCached(uri, false);
                                changed = true;
                            }
                        }
                        cacheStatus = cacheItem.getStatus();
                        // preferCachedFile is reused from here on to mean that a PLAYING or
                        // STREAMING entry was reset to STOPPED.
                        preferCachedFile = false;
                        // A download starts only for QUEUED entries whose item is cacheable and
                        // not at a local location, and only when the write check passed.
                        if(startAutoDownload &&
                           cacheStatus == CacheStatus.QUEUED)
                        {
                            if(audioItem.isCacheable() != false &&
                               !audioItem.getLocation().isLocal())
                            {
                                podcast.audioCacheService.startDownload(audioItem.getUri(), false, false);
                            }
                        }
                        else if(cacheStatus == CacheStatus.PLAYING ||
                                cacheStatus == CacheStatus.STREAMING)
                        {
                            preferCachedFile = false;
                            // Example: an entry left STREAMING while a different track plays
                            // becomes STOPPED; the now-playing entry keeps its status here and is
                            // rewritten just below.
                            if(!playlistMatches || !thisIsNowPlaying)
                            {
                                podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
                                preferCachedFile = true;
                            }
                        }
                        if(preferCachedFile)
                        {
                            changed = true;
                        }
                    }
                    // The player's live state overrides the cached status for the now-playing
                    // entry; a player that is neither playing nor paused leaves it unchanged.
                    if(playlistMatches && thisIsNowPlaying)
                    {
                        if(podcast.audioService.isPlaying())
                        {
                            if(podcast.audioService.isStreaming())
                            {
                                podcast.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
                                changed = true;
                            }
                            else
                            {
                                podcast.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
                                changed = true;
                            }
                        }
                        else if(podcast.audioService.isPaused())
                        {
                            podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            else
            {
                // Without a bound player only the cached-flag cleanup runs; statuses and downloads
                // are left untouched.
                int queueSize = podcast.playlist.size();
                for(int track = 0; track < queueSize && !isCancelled(); track++)
                {
                    AudioItem trackItem = podcast.playlist.getItem(track);
                    if(trackItem != null)
                    {
                        String uri = trackItem.getUri();
                        if(podcast.audioCacheService.contains(uri))
                        {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(uri);
                            if(cacheItem.isCached())
                            {
                                boolean preferCachedFile = false;
                                if(autoDeleteOldFiles)
                                {
                                    preferCachedFile = podcast.isDownloaded(uri);
                                }
                                if(!preferCachedFile)
                                {
                                    podcast.audioCacheService.setCached(uri, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else if(podcast.playlist != null)
        {
            AudioCacheService audioCacheService = podcast.audioCacheService;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        BaseAdapter baseadapter;
        // The cast relies on doInBackground always returning a Boolean.
        Boolean result = (Boolean)obj;
        if(!isCancelled() && result.booleanValue())
        {
            // The list adapter is cast to BaseAdapter and notified only when the task was not
            // cancelled and something changed.
            baseadapter = (BaseAdapter)podcast.getListAdapter();
            if(baseadapter != null)
            {
                baseadapter.notifyDataSetChanged();
            }
        }
    }
}
