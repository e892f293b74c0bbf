/*
 * Background task that brings the cache entries of each playlist item into line with storage
 * availability and, when the audio service is bound, with live player state. It clears cached
 * marks whose files are gone, resets stale playing or streaming marks, starts queued downloads and
 * writes the current track's status. The Boolean result says whether any entry changed, and
 * onPostExecute uses it to refresh the list. Cancellation is checked before each item.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask: doInBackground returns the Boolean as an Object, and onPostExecute casts it back.
 */
final class CacheSyncTask5 extends AsyncTask {
    final Podcast3905 podcast;

    public CacheSyncTask5(Podcast3905 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean itemsChanged = false;
        // Both the playlist and the cache service are needed; without the cache service nothing is
        // reconciled and the result stays false.
        if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            // Both settings are read once before the loop, so every item in this pass sees the
            // same values.
            boolean storageAvailable = StorageChecker.isStorageAvailable();
            boolean autoCredEnabled = StorageChecker.isDownloadAllowed();
            if (this.podcast.audioService != null) {
                AudioItem currentItem;
                // The service's current item only counts when the service holds this same
                // playlist; otherwise a placeholder from AudioItem.empty() stands in.
                boolean playlistEquals = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
                if (playlistEquals) {
                    currentItem = this.podcast.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int size = this.podcast.playlist.size();
                int i = 0;
                boolean changed = false;
                // Stopping early on cancel still returns the changes made so far, because changed
                // is copied into itemsChanged after the loop.
                while (i < size && !isCancelled()) {
                    AudioItem item = this.podcast.playlist.get(i);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isCurrent = item.sameAs(currentItem);
                        if (this.podcast.audioCacheService.contains(uri)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.get(uri);
                            // a cached entry whose file is no longer available is unmarked
                            if (cacheItem.isCached() && (!storageAvailable || !this.podcast.isFileCached(uri))) {
                                this.podcast.audioCacheService.putBoolean(uri, false);
                                changed = true;
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // When downloads are allowed, a QUEUED entry goes to the download
                            // branch; any other status, or any status when downloads are off, goes
                            // to the stale-playback check.
                            if (!autoCredEnabled || status != CacheStatus.QUEUED) {
                                // A PLAYING or STREAMING mark on an item the service is not
                                // playing is reset to STOPPED. For example, if the service plays
                                // item 2 and item 4 is still marked STREAMING, item 4 becomes
                                // STOPPED.
                                if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!playlistEquals || !isCurrent)) {
                                    this.podcast.audioCacheService.setState(uri, CacheStatus.STOPPED);
                                    changed = true;
                                }
                            } else if (item.isDownloadable() && !item.getSource().isLocal()) {
                                // Starting a download does not set changed, so on its own it does
                                // not refresh the list.
                                this.podcast.audioCacheService.download(item.getUri(), false, false);
                            }
                        }
                        // The current item's status is written from the player even when it has no
                        // cache entry. Streaming takes precedence over playing, and a service that
                        // is neither playing nor paused leaves the status alone.
                        if (playlistEquals && isCurrent) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setState(uri, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.podcast.audioCacheService.setState(uri, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setState(uri, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
                itemsChanged = changed;
            } else {
                // Without the audio service, only stale cached marks are cleared; playback
                // statuses and queued downloads are left untouched.
                int totalItems = this.podcast.playlist.size();
                for (int i = 0; i < totalItems; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.podcast.playlist.get(i);
                    if (item != null) {
                        String uri = item.getUri();
                        if (this.podcast.audioCacheService.contains(uri)) {
                            if (this.podcast.audioCacheService.get(uri).isCached() && (!storageAvailable || !this.podcast.isFileCached(uri))) {
                                this.podcast.audioCacheService.putBoolean(uri, false);
                                itemsChanged = true;
                            }
                        }
                    }
                }
            }
        } else if (this.podcast.playlist != null) {
            AudioCacheService service = this.podcast.audioCacheService;
        }
        return new Boolean(itemsChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        // A cancelled task never refreshes, and a false result means no entry changed, so the
        // adapter is left alone.
        if (!isCancelled() && success) {
            // notifyDataSetChanged makes the rows redraw with the updated cache states.
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
