/*
 * Keeps the cache record of each item in a podcast's playlist in step with storage and with live
 * playback, on a background thread, then refreshes the list if anything changed. doInBackground
 * walks the playlist once. It clears the cached flag of entries whose file can no longer be found
 * and starts downloads for queued entries. It also rewrites PLAYING, STREAMING and PAUSED statuses
 * to match the audio service. The result says whether any record was written, and onPostExecute
 * calls notifyDataSetChanged only when the task was not cancelled and that result is true. The
 * podcast's playlist and service fields are read from the worker thread while the UI also uses
 * them.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask15
extends AsyncTask {
    final Podcast3912 podcast;

    public CacheRefreshTask15(Podcast3912 podcast3912) {
        this.podcast = podcast3912;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no bound cache service there is nothing to reconcile, so the result
        // is false and the adapter is left alone.
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            if (this.podcast.playlist != null) {
                AudioCacheService cacheService = this.podcast.audioCacheService;
            }
            changed = false;
        } else {
            // Storage state is sampled once, before the loop, so every item is judged against
            // these two values even if storage changes during the run.
            boolean storageAvailable = StorageChecker.isStorageAvailable();
            boolean storageWritable = StorageChecker.isStorageWritable();
            // With the audio service bound, statuses are also synced with playback; otherwise only
            // the cached-file check in the else branch runs.
            if (this.podcast.audioService != null) {
                boolean samePlaylist = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
                // When the service holds another playlist, the current item is AudioItem.empty();
                // isCurrentItem is only acted on together with samePlaylist.
                AudioItem currentItem = samePlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.podcast.playlist.getCount();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items, but writes already made to the cache stay.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item == null) continue;
                    String key = item.getKey();
                    boolean isCurrentItem = item.isSameAs(currentItem);
                    if (this.podcast.audioCacheService.contains(key)) {
                        CacheItem cacheItem = this.podcast.audioCacheService.getItem(key);
                        if (cacheItem.isCached()) {
                            // a cached entry is kept only while its file can still be found
                            boolean fileFound = storageAvailable && this.podcast.isCachedFileAvailable(key);
                            if (!fileFound) {
                                this.podcast.audioCacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                        CacheStatus cacheStatus = cacheItem.getStatus();
                        // A QUEUED entry starts downloading only when storage is writable and the
                        // item is downloadable from a location that is not a local file.
                        if (storageWritable && cacheStatus == CacheStatus.QUEUED) {
                            if (item.isDownloadable() && !item.getMediaLocation().isLocalFile()) {
                                this.podcast.audioCacheService.startDownload(item.getKey(), false, false);
                            }
                        } else if ((cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.STREAMING) && (!samePlaylist || !isCurrentItem)) {
                            this.podcast.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                            changed = true;
                        }
                    }
                    // Only the service's current item gets past here, whether or not the cache
                    // contains its key. Its status is set to STREAMING or PLAYING while playing,
                    // to PAUSED when paused, and left alone otherwise. Each write marks the run as
                    // changed even if the status was already the same.
                    if (!samePlaylist || !isCurrentItem) continue;
                    if (this.podcast.audioService.isPlaying()) {
                        if (this.podcast.audioService.isStreaming()) {
                            this.podcast.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.podcast.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.podcast.audioService.isPaused()) continue;
                    this.podcast.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                    changed = true;
                }
            } else {
                // Without the audio service only the cached-file check runs, and no status is
                // touched.
                int count = this.podcast.playlist.getCount();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item == null) continue;
                    String key = item.getKey();
                    if (this.podcast.audioCacheService.contains(key) && this.podcast.audioCacheService.getItem(key).isCached()) {
                        boolean fileFound = storageAvailable && this.podcast.isCachedFileAvailable(key);
                        if (!fileFound) {
                            this.podcast.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean)object;
        BaseAdapter adapter;
        // A cancelled task or an unchanged result leaves the list alone; so does a screen that has
        // no list adapter yet.
        if (!this.isCancelled() && result.booleanValue() && (adapter = (BaseAdapter)this.podcast.getListAdapter()) != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
