/*
 * Runs off the main thread over Podcast3904's playlist, checking each item's entry in
 * audioCacheService. Download flags whose download is no longer pending or whose storage is
 * unavailable are cleared. Queued items start downloading when allowed, and stale playing or
 * streaming statuses become STOPPED. When the service holds the same playlist, the current item's
 * entry then takes the live state. The Boolean result travels to onPostExecute, which redraws the
 * list only if it is true and the task was not cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * A background pass over the playlist that corrects stale download flags and statuses. It returns
 * whether anything changed, so the list redraws only then.
 */
final class CacheRefreshTask16 extends AsyncTask
{
  final Podcast3904 podcast;

  public CacheRefreshTask16(Podcast3904 paramPodcast3904)
  {
    this.podcast = paramPodcast3904;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    // Assigned in each branch rather than at declaration, and every path sets it before the
    // return.
    boolean changed;
    // Unless both the playlist and the cache service are present, nothing is checked and the
    // result is false.
    if ((this.podcast.playlist != null) && (this.podcast.audioCacheService != null))
    {
      // Both checks are taken once before the loop and applied to every item.
      boolean storageAvailable = StorageChecker.isStorageAvailable();
      boolean downloadAllowed = StorageChecker.isDownloadAllowed();
      if (this.podcast.audioService != null)
      {
        boolean isCurrentPlaylist = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
        // The current item only matters when isCurrentPlaylist is true, and every use below also
        // checks that flag.
        AudioItem currentItem = isCurrentPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
        // The size is read once, items are fetched by index, and null items are skipped.
        int count = this.podcast.playlist.size();
        changed = false;
        // isCancelled is checked before each item, so a cancelled pass stops early.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.podcast.playlist.getItem(i);
          if (audioItem != null)
          {
            String url = audioItem.getUrl();
            boolean isCurrentItem = audioItem.isSameAs(currentItem);
            if (this.podcast.audioCacheService.isCached(url))
            {
              // cacheItem is an immutable snapshot, so setCached does not change the status read
              // from it below.
              CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(url);
              // A download flag is cleared unless storage is available and the download is still
              // pending.
              if ((cacheItem.isDownloading()) && (!(storageAvailable && Podcast3904.isDownloadPending(this.podcast, url))))
              {
                // Example: with storage unavailable, any downloading entry is cleared whatever
                // isDownloadPending would say.
                this.podcast.audioCacheService.setCached(url, false);
                changed = true;
              }
              CacheStatus status = cacheItem.getStatus();
              // Starting a download leaves changed untouched, so a queued item alone never causes
              // a redraw.
              if ((downloadAllowed) && (status == CacheStatus.QUEUED))
              {
                // A queued item starts downloading only when downloads are allowed, the item is
                // downloadable and no cache file exists yet.
                if ((audioItem.isDownloadable()) && (!audioItem.getCacheFile().exists()))
                  this.podcast.audioCacheService.startDownload(audioItem.getUrl(), false, false);
              }
              else if (((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem)))
              {
                // A playing or streaming status is reset to stopped for every item the service is
                // not on.
                this.podcast.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                // Example: an item still marked STREAMING while the service plays a different one
                // becomes STOPPED.
                changed = true;
              }
            }
            // The item the service is on gets the service's current state.
            if ((isCurrentPlaylist) && (isCurrentItem))
            {
              // Playing maps to STREAMING or PLAYING and paused maps to PAUSED; a stopped service
              // leaves the status as set above.
              if (this.podcast.audioService.isPlaying())
              {
                if (this.podcast.audioService.isStreaming())
                {
                  this.podcast.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                  // changed is set on every live-state write, even when the status was already the
                  // same, so a playing current item redraws each pass.
                  changed = true;
                }
                else
                {
                  this.podcast.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                  changed = true;
                }
              }
              else if (this.podcast.audioService.isPaused())
              {
                this.podcast.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no audio service bound, only stale download flags are cleared and statuses are left
        // alone.
        int count = this.podcast.playlist.size();
        changed = false;
        // The same cancellation check and null-item skip apply as in the loop above.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.podcast.playlist.getItem(i);
          if (audioItem != null)
          {
            String url = audioItem.getUrl();
            if ((this.podcast.audioCacheService.isCached(url)) && (this.podcast.audioCacheService.getCacheItem(url).isDownloading()) && (!(storageAvailable && Podcast3904.isDownloadPending(this.podcast, url))))
            {
              this.podcast.audioCacheService.setCached(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.podcast.playlist != null)
      {
        AudioCacheService cacheService = this.podcast.audioCacheService;
      }
      // A missing playlist or cache service yields false, so onPostExecute skips the redraw.
      changed = false;
    }
    // Boxed so the untyped AsyncTask can pass it to onPostExecute as an Object.
    return new Boolean(changed);
  }

  /**
   * Nothing needs undoing on cancel, and AsyncTask skips onPostExecute after a cancellation.
   */
  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    // The unboxing in the condition relies on the non-null Boolean that every path of
    // doInBackground returns.
    Boolean localBoolean = (Boolean)paramObject;
    // A cancelled task or an unchanged pass skips the redraw.
    if ((!isCancelled()) && (localBoolean))
    {
      // A missing adapter is skipped; otherwise notifyDataSetChanged makes the list rebind its
      // rows.
      BaseAdapter localBaseAdapter = (BaseAdapter)this.podcast.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
