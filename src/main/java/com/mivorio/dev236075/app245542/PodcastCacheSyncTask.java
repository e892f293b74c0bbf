/*
 * Runs as an AsyncTask over the podcast screen's playlist and cache service. doInBackground walks
 * every item, clears downloaded flags whose files fail the check, starts queued downloads and,
 * when a player is bound, rewrites play statuses. It returns a Boolean that is true when any flag
 * or status was written. onPostExecute, on the UI thread, refreshes the list adapter only for a
 * true result from a task that was not cancelled. Cancellation is checked before each item, so a
 * cancelled walk stops partway, and the writes it already made stay in the cache.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player; yields whether anything changed.
final class PodcastCacheSyncTask extends AsyncTask {

    public PodcastCacheSyncTask(Podcast3940 podcast3940)
    {
        podcast = podcast3940;
    }
	
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed = false;
        // With no playlist or no cache service, nothing is scanned and false is returned.
        if (podcast.playlist == null || podcast.audioCacheService == null)
        {
            if (podcast.playlist != null) {
                AudioCacheService cacheService = podcast.audioCacheService;
            }
        }
        else
        {
            // Both flags come from the same storage check: storageReady decides whether downloaded
            // entries are kept, and canDownload decides whether queued downloads start.
            boolean storageReady = StorageChecker.isStorageAvailable();
            boolean canDownload = StorageChecker.isStorageAvailable();
            if (podcast.audioService != null)
            {
                boolean activePlaylist;
                AudioItem currentItem;
                int count;
                int index;
                if (podcast.playlist.isSameAs(podcast.audioService.getPlaylist()))
                    activePlaylist = true;
                else
                    activePlaylist = false;
                // When the service holds a different playlist, every item is compared with
                // AudioItem.empty() instead of the service's getCurrentItem().
                if (activePlaylist)
                    currentItem = podcast.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                // The size is read once; items are fetched by index, and null entries are skipped
                // while the index still advances.
                count = podcast.playlist.size();
                index = 0;
                while (index < count) 
                {
                	// Checked before each item so that cancel() ends the walk early.
                	if (isCancelled())
                	{
                		break;
                	}
                	else
                	{
	                    AudioItem audioitem = podcast.playlist.getItem(index);
	                    if (audioitem != null)
	                    {
	                        String uri = audioitem.getUri();
	                        boolean isCurrent;
	                        if (audioitem.isSameAs(currentItem))
	                            isCurrent = true;
	                        else
	                            isCurrent = false;
	                        // Only items the cache knows go through cleanup and queue handling;
	                        // the current-item update further down runs even for uncached items.
	                        if (podcast.audioCacheService.isCached(uri))
	                        {
	                            CacheItem cacheitem = podcast.audioCacheService.getCacheItem(uri);
	                            // Entries with isDownloaded() are reset by putBoolean(uri, false) unless storage is
	                            // ready and the episode's check on the URI passes.
	                            if (cacheitem.isDownloaded())
	                            {
	                                boolean keepCached;
	                                if (storageReady && podcast.isFileCached(uri))
	                                    keepCached = true;
	                                else
	                                    keepCached = false;
	                                if (!keepCached)
	                                {
	                                    podcast.audioCacheService.putBoolean(uri, false);
	                                    changed = true;
	                                }
	                            }
	                            // QUEUED items start downloading only when allowed and isDownloadable() holds
	                            // without getSourceType().isLiveStream(); this does not set changed. PLAYING or STREAMING
	                            // on any item but the player's current one becomes STOPPED.
	                            CacheStatus cachestatus = cacheitem.getStatus();
	                            // Because of the if/else, a QUEUED item never reaches the STOPPED
	                            // check, and when canDownload is false a QUEUED item is left
	                            // untouched.
	                            if (canDownload && cachestatus == CacheStatus.QUEUED)
	                            {
	                                if (audioitem.isDownloadable() && !audioitem.getSourceType().isLiveStream())
	                                {
	                                    podcast.audioCacheService.download(audioitem.getUri(), false, false);
	                                }
	                            } else
	                            if ((cachestatus == CacheStatus.PLAYING || cachestatus == CacheStatus.STREAMING) && (!activePlaylist || !isCurrent))
	                            {
	                                // For example, item 3 is PLAYING while the player's current
	                                // item is item 5, so item 3 is set to STOPPED and changed
	                                // becomes true.
	                                podcast.audioCacheService.setState(uri, CacheStatus.STOPPED);
	                                changed = true;
	                            }
	                        }
	                        // The current item's status then follows the player: STREAMING or
	                        // PLAYING while isPlaying() holds, by isStreaming(); PAUSED under isPaused(); otherwise left
	                        // alone.
	                        if (activePlaylist && isCurrent)
	                        {
	                            if (podcast.audioService.isPlaying())
	                            {
	                                if (podcast.audioService.isStreaming())
	                                {
	                                    // The status is written on every pass while playing or
	                                    // paused, so changed is true each run for the current item
	                                    // and the adapter is refreshed each time.
	                                    podcast.audioCacheService.setState(uri, CacheStatus.STREAMING);
	                                    changed = true;
	                                } else
	                                {
	                                    podcast.audioCacheService.setState(uri, CacheStatus.PLAYING);
	                                    changed = true;
	                                }
	                            } else
	                            if (podcast.audioService.isPaused())
	                            {
	                                podcast.audioCacheService.setState(uri, CacheStatus.PAUSED);
	                                changed = true;
	                            }
	                        }
	                    }
	                    index++;
	                }
                }
            }
            else
            {
                // Without a player only the isDownloaded() cleanup runs; play statuses stay as they are.
                int count = podcast.playlist.size();
                // Same walk and cancellation check as above, limited to cleaning up downloaded
                // entries.
                for (int index = 0; index < count; index++)
                {
                	if (isCancelled())
                	{
                		break;
                	}
                	else
                	{
	                    AudioItem audioitem = podcast.playlist.getItem(index);
	                    if (audioitem != null)
	                    {
	                        String uri = audioitem.getUri();
	                        // getCacheItem() is reached only after isCached() holds, as in the
	                        // guarded lookup above.
	                        if (podcast.audioCacheService.isCached(uri) && podcast.audioCacheService.getCacheItem(uri).isDownloaded())
	                        {
	                            boolean keepCached;
	                            if (storageReady && podcast.isFileCached(uri))
	                                keepCached = true;
	                            else
	                                keepCached = false;
	                            if (!keepCached)
	                            {
	                                podcast.audioCacheService.putBoolean(uri, false);
	                                changed = true;
	                            }
	                        }
	                    }
	                }
                }
            }
        }
        // The boxed result goes to onPostExecute; it is false when nothing changed or no scan ran.
        return new Boolean(changed);
    }
	
    /**
     * Nothing to undo: AsyncTask calls this instead of onPostExecute for a cancelled task.
     */
    protected final void onCancelled()
    {
    }
	
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // The isCancelled() check here also drops the result of a task cancelled after
        // doInBackground returned.
        if (!isCancelled() && result.booleanValue())
        {
            // notifyDataSetChanged() makes the list redraw its rows with the new cache states.
            BaseAdapter baseadapter = (BaseAdapter)podcast.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
	
    final Podcast3940 podcast;
}
