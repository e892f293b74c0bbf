/*
 * Scans the podcast's playlist on a background thread and brings each cache entry in line with
 * storage and with the audio service's playback state. Back on the UI thread it tells the list
 * adapter to redraw if anything changed. It reads the playlist, cacheService and audioService
 * fields of the shared Podcast3933 and does nothing when the playlist or cache service is null.
 * With an audio service bound it reconciles download flags, queued downloads and playing states;
 * without one it only clears download flags whose files are gone.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {
   final Podcast3933 podcast;

   public CacheRefreshTask6(Podcast3933 podcast) {
      this.podcast = podcast;
   }

   // Brings the cache entries of the playlist in line with storage and playback state; returns whether any entry changed.
   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed = false;
      // Storage state is read once before the loop, so every entry in one pass is judged against
      // the same availability and writability.
      if(this.podcast.playlist != null && this.podcast.cacheService != null) {
         boolean available = StorageChecker.isAvailable();
         boolean writable = StorageChecker.isWritable();
         if(this.podcast.audioService != null) {
            boolean isSamePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
            // When the service is on another playlist, AudioItem.empty() is used as the current
            // item, so no item here is compared with another playlist's track.
            AudioItem currentItem = isSamePlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();

            int size = this.podcast.playlist.size();

            // Cancellation is checked before each item; a cancelled pass stops early and still
            // returns the changes it has made so far.
            for(int i = 0; i < size && !this.isCancelled(); ++i) {
               AudioItem item = this.podcast.playlist.getItem(i);
               if(item != null) {
                  String key = item.getKey();
                  boolean isSameItem = item.isSameItem(currentItem);
                  CacheStatus status;
                  if(this.podcast.cacheService.isCached(key)) {
                     CacheItem queued = this.podcast.cacheService.getCacheItem(key);
                     // A downloaded entry is marked false when storage is unavailable or its
                     // cached file is missing.
                     if(queued.isDownloaded() && (!available || !Podcast3933.isCachedFileAvailable(this.podcast, key))) {
                        this.podcast.cacheService.putBoolean(key, false);
                        changed = true;
                     }

                     status = queued.getStatus();
                     // A queued stream with non-empty metadata is handed to download, and this
                     // branch does not set changed. When storage is not writable, a queued entry
                     // falls through to the next test, which it does not match.
                     if(writable && status == CacheStatus.QUEUED) {
                        if(item.isStream() && !item.getMetadata().isEmpty()) {
                           this.podcast.cacheService.download(item.getKey(), false, false);
                        }
                     } else if((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!isSamePlaylist || !isSameItem)) {
                        // An entry still marked PLAYING or STREAMING is set to STOPPED once it is
                        // no longer the service's current item, for example after playback moves
                        // to another track or playlist.
                        this.podcast.cacheService.setState(key, CacheStatus.STOPPED);
                        changed = true;
                     }
                  }

                  // The service's current item is then marked from the live player: STREAMING or
                  // PLAYING while playing, PAUSED while paused. In any other state its cached
                  // status is left as set above.
                  if(isSamePlaylist && isSameItem) {
                     if(this.podcast.audioService.isPlaying()) {
                        if(this.podcast.audioService.isStreaming()) {
                           this.podcast.cacheService.setState(key, CacheStatus.STREAMING);
                           changed = true;
                        } else {
                           this.podcast.cacheService.setState(key, CacheStatus.PLAYING);
                           changed = true;
                        }
                     } else if(this.podcast.audioService.isPaused()) {
                        this.podcast.cacheService.setState(key, CacheStatus.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service no playback state is known, so only the missing-file check
            // runs.
            int size = this.podcast.playlist.size();
            changed = false;

            for(int i = 0; i < size && !this.isCancelled(); ++i) {
               AudioItem item = this.podcast.playlist.getItem(i);
               if(item != null) {
                  String key = item.getKey();
                  if(this.podcast.cacheService.isCached(key) && this.podcast.cacheService.getCacheItem(key).isDownloaded() && (!available || !Podcast3933.isCachedFileAvailable(this.podcast, key))) {
                     this.podcast.cacheService.putBoolean(key, false);
                     changed = true;
                  }
               }
            }
         }
      }

      return Boolean.valueOf(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // The list is redrawn only for a run that was not cancelled and reported a change. The
      // adapter is cast to BaseAdapter and may still be null.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
