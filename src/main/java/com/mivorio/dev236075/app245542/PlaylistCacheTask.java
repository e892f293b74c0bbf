/*
 * Runs off the UI thread to bring each playlist item's cache entry into line with storage and the
 * audio service. It then refreshes the list on the UI thread when something changed. For every
 * item it clears the completed flag of entries whose file is gone, queues offline downloads again
 * when they need it, stops play states on items the service is not playing, and writes the live
 * playing, streaming or paused state onto the one it is. Without a service, only the file check
 * runs. Each pass reads the podcast's playlist, cache service and audio service as they are at
 * that moment.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Podcast3920's own PlaylistCacheTask, written on Podcast3917's CacheSyncTask.
/**
 * Background pass that reconciles each playlist item's cache entry with storage and with what the
 * audio service is playing. Its Boolean result says whether any entry changed.
 */
final class PlaylistCacheTask extends AsyncTask {
    final Podcast3920 podcast;

    public PlaylistCacheTask(Podcast3920 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Stays false unless some entry is rewritten, so the list is refreshed only after a real
        // change.
        boolean updated = false;
        // Without both a playlist and a cache service, the pass changes nothing and returns false.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Both storage flags are read once per pass, so a change during the loop is seen only
            // on the next run.
            boolean storageReady = StorageChecker.isStorageReady();
            boolean offlineMode = StorageChecker.isOfflineMode();
            if (podcast.audioService != null) {
                // matches is Playlist.isSameAs, so the service's playlist counts as this one when
                // the ids are equal.
                boolean matchesPlaylist = podcast.playlist.matches(podcast.audioService.getPlaylist());
                // When the service holds a different playlist, the current item is
                // AudioItem.empty(), so no entry here matches it.
                AudioItem currentItem = matchesPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once, so items added during the pass are not visited. A null
                // from getItem for a vanished index is skipped below.
                int playlistSize = podcast.playlist.size();
                int index = 0;
                // Cancellation is checked before each item, so a cancelled pass stops partway.
                while (index < playlistSize && !isCancelled()) {
                    AudioItem item = podcast.playlist.getItem(index);
                    if (item != null) {
                        String filePath = item.getUrl();
                        boolean isCurrentItem = item.isSameItem(currentItem);
                        if (podcast.audioCacheService.isCached(filePath)) {
                            CacheItem cacheEntry = podcast.audioCacheService.getCacheItem(filePath);
                            // A completed entry whose file is no longer available loses its completed flag.
                            if (cacheEntry.isComplete() && (!storageReady || !podcast.isFileCached(filePath))) {
                                podcast.audioCacheService.putBoolean(filePath, false);
                                updated = true;
                            }
                            CacheStatus cacheStatus = cacheEntry.getStatus();
                            // In offline mode a queued entry is downloaded again only when the
                            // item needs a download and its file info is not valid.
                            if (offlineMode && cacheStatus == CacheStatus.QUEUED) {
                                if (item.needsDownload() && !item.getFileInfo().isValid()) {
                                    podcast.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if ((cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.STREAMING)
                                    && (!matchesPlaylist || !isCurrentItem)) {
                                // Example: with items A and B, the service on B and A's entry
                                // still PLAYING from before, A is set to STOPPED here and B is
                                // updated just after.
                                podcast.audioCacheService.setState(filePath, CacheStatus.STOPPED);
                                updated = true;
                            }
                        }
                        // The current item then takes the service's live state. A service that is
                        // neither playing nor paused leaves the entry as it is.
                        if (matchesPlaylist && isCurrentItem) {
                            // This block does not depend on the isCached check above, so it also
                            // reaches items that have no cache entry.
                            if (podcast.audioService.isPlaying()) {
                                // Streaming is checked inside playing, so a streaming item gets
                                // STREAMING rather than PLAYING.
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setState(filePath, CacheStatus.STREAMING);
                                    updated = true;
                                } else {
                                    podcast.audioCacheService.setState(filePath, CacheStatus.PLAYING);
                                    updated = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setState(filePath, CacheStatus.PAUSED);
                                updated = true;
                            }
                        }
                    }
                    index++;
                }
            } else {
                // Without an audio service only the missing-file check runs, and play states are
                // left untouched.
                int playlistSize = podcast.playlist.size();
                int index = 0;
                while (index < playlistSize && !isCancelled()) {
                    AudioItem item = podcast.playlist.getItem(index);
                    if (item != null) {
                        String filePath = item.getUrl();
                        // This is the same completed-file check as above. Short-circuit order
                        // means getCacheItem is called only for cached paths.
                        if (podcast.audioCacheService.isCached(filePath)
                                && podcast.audioCacheService.getCacheItem(filePath).isComplete()
                                && (!storageReady || !podcast.isFileCached(filePath))) {
                            podcast.audioCacheService.putBoolean(filePath, false);
                            updated = true;
                        }
                    }
                    index++;
                }
            }
        } else if (podcast.playlist != null) {
            AudioCacheService audioCacheService = podcast.audioCacheService;
        }
        // This boxed value is the one onPostExecute unboxes.
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // AsyncTask delivers the value from doInBackground here on the UI thread. It is always a
        // Boolean, so the cast holds.
        boolean updated = ((Boolean) result).booleanValue();
        // A cancelled task, or one that changed nothing, leaves the list adapter alone.
        if (!isCancelled() && updated) {
            // The cast requires the podcast's list adapter to be a BaseAdapter, and a null adapter
            // is skipped.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
