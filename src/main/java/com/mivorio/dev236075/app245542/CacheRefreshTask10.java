/*
 * Background pass over the podcast playlist that brings each cached entry in line with storage and
 * the player. Saved marks that are no longer in use are cleared, queued entries are downloaded,
 * stale playing or streaming marks are stopped, and the current item gets the player's live state.
 * Without a bound player only the saved-mark cleanup runs. onPostExecute then refreshes the list
 * adapter on the main thread if the pass reported a change.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the player state; returns whether anything changed.
final class CacheRefreshTask10 extends AsyncTask
{
    final Podcast3896 podcast;

  public CacheRefreshTask10(Podcast3896 podcast) {
    this.podcast = podcast;
  }

  protected final Object doInBackground(Object[] params) {
      boolean changed = false;
      // Both the playlist and the cache service are needed; if either is missing the task returns
      // false and the list is not refreshed.
      if(this.podcast.playlist != null && this.podcast.audioCacheService != null) {
          boolean storageAvailable = StorageChecker.isStorageAvailable();
          boolean storageWritable = StorageChecker.isStorageWritable();
          if(this.podcast.audioService != null) {
              // currentItem comes from the player only when it holds this same playlist, and
              // ownsPlaylist is checked again below, so matching another playlist's item is not
              // enough.
              boolean ownsPlaylist = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
              AudioItem currentItem;
              if(ownsPlaylist) {
                  currentItem = this.podcast.audioService.getCurrentItem();
              } else {
                  currentItem = AudioItem.emptyItem();
              }

              int count = this.podcast.playlist.size();

              // isCancelled is checked before each item, so a cancel stops the pass between items,
              // not midway through one.
              for (int index = 0; index < count && !this.isCancelled(); ++index) {
                  AudioItem entry = this.podcast.playlist.getItem(index);
                  if (entry != null) {
                      String url = entry.getUrl();
                      boolean isCurrent = entry.isSameAs(currentItem);
                      if (this.podcast.audioCacheService.isCached(url)) {
                          CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(url);
                          // A saved mark is cleared unless isInUse reports the URL in use; when
                          // storage is unavailable, inUse stays false and the mark is always
                          // cleared.
                          if (cacheItem.isSaved()) {
                              boolean inUse = false;
                              if (storageAvailable) {
                                  inUse = this.podcast.isInUse(url);
                              }

                              if (!inUse) {
                                  this.podcast.audioCacheService.putBoolean(url, false);
                                  changed = true;
                              }
                          }

                          CacheStatus status = cacheItem.getStatus();
                          // Queued entries download only when storage is writable and the item is
                          // cacheable with non-empty cache info; starting a download does not set
                          // changed.
                          if (storageWritable && status == CacheStatus.QUEUED) {
                              if (entry.isCacheable() && !entry.getCacheInfo().isEmpty()) {
                                  this.podcast.audioCacheService.download(entry.getUrl(), false, false);
                              }
                          } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                              // A playing or streaming mark stays only on the player's current
                              // item of this playlist; any other entry is set to STOPPED.
                              if (!ownsPlaylist || !isCurrent) {
                                  this.podcast.audioCacheService.setState(url, CacheStatus.STOPPED);
                                  changed = true;
                              }
                          }
                      }

                      // The current item's state comes from the player even when it is not cached:
                      // playing becomes STREAMING or PLAYING by the stream check, paused becomes
                      // PAUSED, and other player states leave the entry alone.
                      if (ownsPlaylist && isCurrent) {
                          if (this.podcast.audioService.isPlaying()) {
                              if (this.podcast.audioService.isStreaming()) {
                                  this.podcast.audioCacheService.setState(url, CacheStatus.STREAMING);
                              } else {
                                  this.podcast.audioCacheService.setState(url, CacheStatus.PLAYING);
                              }

                              changed = true;
                          } else if (this.podcast.audioService.isPaused()) {
                              this.podcast.audioCacheService.setState(url, CacheStatus.PAUSED);
                              changed = true;
                          }
                      }
                  }
              }
          } else {
              int count = this.podcast.playlist.size();

              for(int index = 0; index < count && !this.isCancelled(); ++index) {
                  AudioItem entry = this.podcast.playlist.getItem(index);
                  if(entry != null) {
                      String url = entry.getUrl();
                      if(this.podcast.audioCacheService.isCached(url)) {
                          CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(url);
                          if(cacheItem.isSaved()) {
                              boolean inUse = false;
                              if(storageAvailable) {
                                  inUse = this.podcast.isInUse(url);
                              }

                              if(!inUse) {
                                  this.podcast.audioCacheService.putBoolean(url, false);
                                  changed = true;
                              }
                          }
                      }
                  }
              }
          }
      }

      return new Boolean(changed);
  }
   protected void onCancelled() {
   }

   protected void onPostExecute(Object result) {
       Boolean changed = (Boolean)result;
       // A cancelled task or an unchanged pass skips the refresh; otherwise the adapter is told
       // its data changed so the rows redraw.
       if(!this.isCancelled() && changed.booleanValue()) {
           BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
           if(adapter != null) {
               adapter.notifyDataSetChanged();
           }
       }

   }
}
