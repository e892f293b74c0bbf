/*
 * Background pass that reconciles the cache records of Podcast3911's playlist with storage and
 * with the audio service. doInBackground walks every item and clears the downloaded flag when the
 * cached file is gone or storage isn't writable. It starts downloads for queued items and resets
 * PLAYING or STREAMING on items the service isn't playing, then writes the live state of the item
 * the service is on. It returns whether any record changed, and onPostExecute then asks the list
 * adapter to redraw. Both loops stop early once the task is cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask2 extends AsyncTask {
  final Podcast3911 podcast;

  public CacheStatusTask2(Podcast3911 podcast) {
    this.podcast = podcast;
  }

  @Override // android.os.AsyncTask
  protected final Object doInBackground(Object[] params) {
    boolean updated;
    if (podcast.playlist != null && podcast.audioCacheService != null) {
      boolean isStorageWritable = StorageChecker.isWritable();
      boolean isStorageReadable = StorageChecker.isReadable();
      if (podcast.audioService != null) {
        boolean isCurrent = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
        AudioItem currentItem;
        // When the service holds another playlist, AudioItem.empty() is compared instead, and
        // isCurrent is false, so no item here gets a live state.
        if (isCurrent) {
          currentItem = podcast.audioService.getCurrentItem();
        } else {
          currentItem = AudioItem.empty();
        }
        int playlistSize = podcast.playlist.getCount();
        updated = false;
        for (int playlistIndex = 0; playlistIndex < playlistSize && !isCancelled(); playlistIndex++) {
          AudioItem item = podcast.playlist.getItem(playlistIndex);
          if (item != null) {
            String url = item.getUrl();
            boolean isItemCurrent = item.isSameItem(currentItem);
            if (podcast.audioCacheService.isCached(url)) {
              CacheItem cacheItem = podcast.audioCacheService.getCacheItem(url);
              // a downloaded entry whose file can no longer be used is marked as not downloaded
              if (cacheItem.isDownloaded() && !(isStorageWritable && Podcast3911.isCachedFilePresent(podcast, url))) {
                podcast.audioCacheService.putBoolean(url, false);
                updated = true;
              }

              CacheStatus status = cacheItem.getState();
              // Queued items are downloaded only while storage is readable and only if they have
              // media that is not a stream.
              if (isStorageReadable && status == CacheStatus.QUEUED) {
                if (item.hasMedia() && !item.getMediaType().isStream()) {
                  podcast.audioCacheService.download(item.getUrl(), false, false);
                }
              } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
                  && (!isCurrent || !isItemCurrent)) {
                // A PLAYING or STREAMING record left on an item the service isn't playing is reset
                // to STOPPED.
                podcast.audioCacheService.setState(url, CacheStatus.STOPPED);
                updated = true;
              }
            }

            // The item the service is on gets STREAMING or PLAYING while playing and PAUSED when
            // paused; in any other service state its record is left as is.
            if (isCurrent && isItemCurrent) {
              if (podcast.audioService.isPlaying()) {
                if (podcast.audioService.isStreaming()) {
                  podcast.audioCacheService.setState(url, CacheStatus.STREAMING);
                } else {
                  podcast.audioCacheService.setState(url, CacheStatus.PLAYING);
                }

                updated = true;
              } else if (podcast.audioService.isPaused()) {
                podcast.audioCacheService.setState(url, CacheStatus.PAUSED);
                updated = true;
              }
            }
          }
        }
      } else {
        // Without an audio service only the downloaded-flag check runs and playback states are
        // left alone.
        int playlistSize = podcast.playlist.getCount();
        updated = false;
        for (int playlistIndex = 0; playlistIndex < playlistSize && !isCancelled(); playlistIndex++) {
          AudioItem item = podcast.playlist.getItem(playlistIndex);
          if (item != null) {
            String url = item.getUrl();
            if (podcast.audioCacheService.isCached(url)
                && podcast.audioCacheService.getCacheItem(url).isDownloaded()
                && !(isStorageWritable && Podcast3911.isCachedFilePresent(podcast, url))) {
              podcast.audioCacheService.putBoolean(url, false);
              updated = true;
            }
          }
        }
      }
    } else {
      if (podcast.playlist != null) {
        AudioCacheService fix1 = podcast.audioCacheService;
      }

      updated = false;
    }

    // True means at least one record changed.
    return new Boolean(updated);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean updated = (Boolean) result;
    // A cancelled task skips the redraw even if it changed records.
    if (!isCancelled() && updated) {
      BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
