/*
 * Runs a background pass over the Podcast3926 screen's playlist, syncing each item's cache record
 * with storage and the audio service and returning whether any record was written. With a bound
 * audio service, the item the service is on is marked streaming, playing or paused. Stale playing
 * or streaming marks become stopped, and queued items start downloading in offline mode. Without
 * one, only completion flags for unavailable files are cleared. onPostExecute refreshes the list
 * adapter only after a change in a task that was not cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Uses the raw AsyncTask type: params are not read, and the Boolean result is cast back in
 * onPostExecute.
 */
final class PlaylistCacheTask2 extends AsyncTask {

    /** Parent podcast. */
    final Podcast3926 podcast;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3926 activity.
     */
    public PlaylistCacheTask2(final Podcast3926 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // Becomes true on any write to the cache service and controls whether the list is redrawn.
        boolean stateChanged = false;
        // A missing playlist or cache service leaves nothing to check, so false is returned.
        if (podcast.playlist == null || podcast.cacheService == null) {
            // Invalid state, stop here.
            if (podcast.playlist != null) {
                AudioCacheService service = podcast.cacheService;
            }
        }

        else {
            // Storage state is captured once so all items are checked against the same snapshot.
            final boolean storageMounted = StorageChecker.isMounted();

            final boolean storageOffline = StorageChecker.isOfflineMode();

            // Check for cached items.
            if (podcast.audioService != null) {
                // If the service holds another playlist, currentItem is AudioItem.empty(), so no
                // row matches and playing or streaming marks are reset to STOPPED below.
                boolean playlistMatches = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
                // Get currently playing item.
                AudioItem currentItem = playlistMatches
                    ? podcast.audioService.getCurrentItem()
                    : AudioItem.empty();

                // Size is fixed at loop start. Each item checks cancellation, so after cancel the
                // loop still runs to the end but does no work.
                for (int i = 0, cnt = podcast.playlist.size();
                    i < cnt;
                    i++) {

                    // Check for cancelled task.
                    if (! isCancelled()) {
                        // Get item from target playlist.
                        AudioItem item = podcast.playlist.getItem(i);
                        // Null items are skipped without changing stateChanged.
                        if (item != null) {
                            // Get playlist item key.
                            String key = item.getKey();

                            // Check if item matches currently playing.
                            boolean sameItem = item.isSameItem(currentItem);

                            // Check if audio item is cached.
                            if (podcast.cacheService.isCached(key)) {
                                // Get saved cache item.
                                CacheItem cacheItem =
                                    podcast.cacheService.getCacheItem(key);

                                // Reset cache state if necessary.
                                if (cacheItem.isComplete()
                                    && (! storageMounted
                                    || ! podcast.isFileCached(key))) {
                                    // A complete record is cleared when storage is unmounted or
                                    // isFileCached reports no file. For example, a complete item
                                    // whose file is gone gets false written and sets stateChanged.
                                    podcast.cacheService.putBoolean(key, false);
                                    stateChanged = true;
                                }

                                // Check for queued state.
                                CacheStatus cacheStatus =
                                    cacheItem.getStatus();
                                // A queued item is downloaded only in offline mode, only if
                                // downloadable, and only while its download info is incomplete.
                                if (storageOffline
                                    && cacheStatus == CacheStatus.QUEUED) {
                                    // Request download if not complete.
                                    if (item.isDownloadable()) {
                                        if (! item.getDownloadInfo().isComplete()) {
                                            podcast.cacheService.download(item.getKey(), false, false);
                                        }
                                    }
                                }

                                // Check for stopped state.
                                else if (cacheStatus == CacheStatus.PLAYING
                                    || cacheStatus == CacheStatus.STREAMING) {
                                    // Reset state if playlist no longer matches
                                    // current, or if same item is not playing.
                                    if (!playlistMatches || !sameItem) {
                                        // Playing or streaming marks are kept only for the
                                        // service's current item in the service's playlist; any
                                        // other row is set to STOPPED.
                                        podcast.cacheService.setState(
                                            key,
                                            CacheStatus.STOPPED);
                                        stateChanged = true;
                                    }
                                }
                            }

                            // Try to update playing item status.
                            if (playlistMatches && sameItem) {
                                // Check for playing status.
                                if (podcast.audioService.isPlaying()) {
                                    // The matching item is rewritten each pass, so a playing or
                                    // paused service always makes stateChanged true; streaming is
                                    // checked before plain playing.
                                    if (podcast.audioService.isStreaming()) {
                                        podcast.cacheService.setState(
                                            key,
                                            CacheStatus.STREAMING);
                                        stateChanged = true;
                                    }
                                    else {
                                        podcast.cacheService.setState(
                                            key,
                                            CacheStatus.PLAYING);
                                        stateChanged = true;
                                    }
                                }

                                // Check for paused status.
                                else if (podcast.audioService.isPaused()) {
                                    // If the service is neither playing nor paused, this item's
                                    // status is not touched.
                                    podcast.cacheService.setState(
                                        key,
                                        CacheStatus.PAUSED);
                                    stateChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service, only the completion check runs and play states stay as
                // stored.
                for (int i = 0, cnt = podcast.playlist.size();
                    i < cnt;
                    i++) {

                    // Check for cancelled task.
                    if (! isCancelled()) {
                        // Get item from target playlist.
                        AudioItem item = podcast.playlist.getItem(i);

                        if (item != null) {
                            // Get playlist item key.
                            String key = item.getKey();

                            // Check if audio item is cached.
                            if (podcast.cacheService.isCached(key)) {
                                // Get saved cache item.
                                CacheItem cacheItem =
                                    podcast.cacheService.getCacheItem(key);

                                // Reset cache state if necessary.
                                if (cacheItem.isComplete()
                                    && (! storageMounted
                                    || ! podcast.isFileCached(key))) {
                                    podcast.cacheService.putBoolean(key, false);
                                    stateChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Boxed to pass through the raw AsyncTask to onPostExecute.
        return new Boolean(stateChanged);
    }

    /**
     * Nothing to undo; a cancelled AsyncTask does not reach onPostExecute.
     */
    @Override
    protected void onCancelled() {
        // Do nothing.
    }

    @Override
    protected void onPostExecute(final Object result) {
        final Boolean complete = (Boolean) result;
        if (! isCancelled()) {
            // The adapter is notified only when the pass reported a change.
            if (complete) {
                // The cast requires the list adapter to be a BaseAdapter.
                final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
