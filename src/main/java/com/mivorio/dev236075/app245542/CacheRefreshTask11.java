/*
 * Reconciles the cache service's per-URL records with the playlist and the player off the UI
 * thread, then refreshes the list if anything changed. doInBackground walks every playlist item.
 * It clears the boolean flag of kept entries whose file is unavailable, sets stale PLAYING or
 * STREAMING states to STOPPED, starts downloads for queued local items and writes the player's
 * live state for the item it is on. It returns whether any record was written, and onPostExecute
 * uses that to call notifyDataSetChanged.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask11 extends AsyncTask {
    public CacheRefreshTask11(Podcast3903 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if (this.podcast.playlist == null) {
            changed = false;
        } else if (this.podcast.audioCacheService == null) {
            changed = false;
        } else {
            // Storage readiness and writability are read once per run and reused for every item.
            boolean isReady = StorageChecker.isStorageReady();
            boolean isWritable = StorageChecker.isStorageWritable();
            if (this.podcast.audioService != null) {
                boolean canUpdate;
                boolean matchesItem;
                AudioItem currentItem;
                // canUpdate is true only when the service holds this very playlist. Otherwise
                // currentItem is AudioItem.empty(), and the live-state branch below is skipped
                // anyway because canUpdate is false.
                if (!this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist())) {
                    canUpdate = false;
                } else {
                    canUpdate = true;
                }
                if (canUpdate) {
                    currentItem = this.podcast.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                changed = false;
                int count = this.podcast.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the walk early;
                // records already written stay written.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        matchesItem = item.matches(currentItem);
                        if (this.podcast.audioCacheService.isCached(url)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(url);
                            boolean sdCardMounted;
                            // Here sdCardMounted means the cache entry is consistent: either it is
                            // not kept, or storage is ready and the file is present. Example: a
                            // kept entry while storage is not ready gives false, so its flag is
                            // cleared.
                            if (!cacheItem.isKept() || (isReady && this.podcast.isCacheFileAvailable(url))) {
                                sdCardMounted = true;
                            } else {
                                sdCardMounted = false;
                            }
                            if (!sdCardMounted) {
                                this.podcast.audioCacheService.putBoolean(url, false);
                                changed = true;
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // When storage is not writable or the entry is not QUEUED, a PLAYING
                            // or STREAMING state counts as stale unless this is the item the
                            // service is on, and stale states become STOPPED.
                            if (!isWritable || status != CacheStatus.QUEUED) {
                                if (!(status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)) {
                                    sdCardMounted = false;
                                } else {
                                    sdCardMounted = true;
                                }
                                if (sdCardMounted && (!canUpdate || !matchesItem)) {
                                    this.podcast.audioCacheService.setState(url, CacheStatus.STOPPED);
                                    changed = true;
                                }
                            } else if (item.isDownloadable() && !item.getSource().isRemote()) {
                                this.podcast.audioCacheService.download(item.getUrl(), false, false);
                            }
                        }
                        // Only the item the service is on gets a live state; a player that is
                        // neither playing nor paused leaves the stored state as is.
                        if (!canUpdate || !matchesItem) {
                            continue;
                        } else if (this.podcast.audioService.isPlaying()) {
                            if (this.podcast.audioService.isStreaming()) {
                                this.podcast.audioCacheService.setState(url, CacheStatus.STREAMING);
                                changed = true;
                            } else {
                                this.podcast.audioCacheService.setState(url, CacheStatus.PLAYING);
                                changed = true;
                            }
                        } else if (this.podcast.audioService.isPaused()) {
                            this.podcast.audioCacheService.setState(url, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service there is no live state to sync, so only the kept-file
                // check runs.
                changed = false;
                int count2 = this.podcast.playlist.size();
                for (int i2 = 0; i2 < count2 && !isCancelled(); i2++) {
                    AudioItem item2 = this.podcast.playlist.getItem(i2);
                    // The negated condition selects cached, kept entries whose storage is not
                    // ready or whose file is missing, the same test as in the first branch.
                    if (!(item2 == null || !this.podcast.audioCacheService.isCached(item2.getUrl()) || !this.podcast.audioCacheService.getCacheItem(item2.getUrl()).isKept() || (isReady && this.podcast.isCacheFileAvailable(item2.getUrl())))) {
                        this.podcast.audioCacheService.putBoolean(item2.getUrl(), false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();
        // The list is refreshed only when some record was written; getListAdapter may return null
        // before the list is set up.
        if (!isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    final Podcast3903 podcast;
}
