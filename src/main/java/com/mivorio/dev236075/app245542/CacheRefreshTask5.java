/*
 * Reconciles the cache entries of the Podcast3931 playlist with storage and playback state on a
 * background thread, then redraws the list on the UI thread only if something changed.
 * doInBackground walks the playlist and, for items the cache service knows, unmarks kept files
 * that can no longer be kept, starts queued downloads and stops stale PLAYING or STREAMING
 * entries. It also writes the live player state onto the item the service is on. Each write sets
 * one flag, which becomes the task result. onPostExecute reads that flag and calls
 * notifyDataSetChanged on the list adapter.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5
        extends AsyncTask<Object, Object, Object> {
    /** The parent. */
    final Podcast3931 podcast;

    /**
     * Instantiates a new cache refresh task.
     * 
     * @param parent
     *            the parent
     */
    public CacheRefreshTask5(final Podcast3931 parent) {
        super();

        podcast = parent;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[]) */
    @Override
    protected final Object doInBackground(final Object... params) {
        // Set by every cache write below; it is returned as the task result, and onPostExecute
        // redraws the list only when it is true.
        boolean refresh = false;

        // With no playlist or no cache service nothing is checked and the result is false.
        if (podcast.playlist
            != null
            && podcast.audioCacheService != null) {
            // Check storage availability
            final boolean canKeep = StorageChecker.isAvailable();
            // Both storage checks run once per pass, so every item in one run sees the same
            // answer.
            final boolean canDownload = StorageChecker.isWritable();

            // Check service availability
            if (podcast.audioService
                != null) {
                // We may have a playlist that the service isn't playing
                final boolean isCurrent =
                        podcast.playlist.isSameAs(podcast.audioService
                                .getPlaylist());

                // Get current playing item
                final AudioItem currentItem = isCurrent
                        ? podcast.audioService.getCurrentItem()
                        : AudioItem.empty();

                // The size is read once, and the loop stops early when the task is cancelled;
                // writes already made stay in the cache service.
                final int itemCount = podcast.playlist.size();
                for (int i = 0; i < itemCount
                    && !isCancelled(); i++) {
                    // A null slot in the playlist is skipped.
                    final AudioItem refItem = podcast.playlist.getItem(i);
                    if (refItem != null) {
                        final String uri = refItem.getUri();
                        // When the service plays another playlist, currentItem is
                        // AudioItem.empty(); the later branches also test isCurrent, so such an
                        // item is never treated as the one playing.
                        final boolean isPlaying = refItem.isSameAs(currentItem);

                        // Items without a cache entry skip the keep and state checks but still
                        // reach the playback check below.
                        if (podcast.audioCacheService.hasItem(uri)) {
                            final CacheItem cacheItem =
                                    podcast.audioCacheService.getItem(uri);

                            // Drop kept files that may no longer be kept
                            if (cacheItem.isKept()) {
                                // A kept file is unmarked with putBoolean(uri, false) when storage
                                // is not available or isFileCached no longer finds the file.
                                if (!canKeep
                                        || !podcast.isFileCached(uri)) {
                                    podcast.audioCacheService.putBoolean(uri,
                                            false);
                                    refresh = true;
                                }
                            }
                            final CacheStatus cacheState = cacheItem.getStatus();
                            // Start tracks waiting to be downloaded
                            if (canDownload
                                    && cacheState == CacheStatus.QUEUED) {
                                // A queued item is downloaded only if it is cacheable and its
                                // location is not local.
                                if (refItem.isCacheable() && !refItem.getLocation()
                                        .isLocal()) {
                                    podcast.audioCacheService
                                            .download(refItem.getUri(),
                                                    false,
                                                    false);
                                }
                                // Stop tracks no longer playing or streaming
                            } else if (cacheState == CacheStatus.PLAYING
                                    || cacheState == CacheStatus.STREAMING) {
                                // Reached for any non-QUEUED state, or for every state when
                                // storage is not writable; a PLAYING or STREAMING entry becomes
                                // STOPPED unless the service is on this very item of this
                                // playlist.
                                if (!isCurrent || !isPlaying) {
                                    podcast.audioCacheService.setState(uri,
                                            CacheStatus.STOPPED);
                                    refresh = true;
                                }
                            }
                        }

                        // For the item the service is on, the live state is written even without a
                        // cache entry and even if it is unchanged. For example, while the service
                        // streams item 2 of this playlist, item 2 is set to STREAMING on every
                        // pass and the list redraws each time. If the player is neither playing
                        // nor paused, nothing is written.
                        if (isCurrent && isPlaying) {
                            // Check current playback state
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setState(uri,
                                            CacheStatus.STREAMING);
                                    refresh = true;
                                } else {
                                    podcast.audioCacheService.setState(uri,
                                            CacheStatus.PLAYING);
                                    refresh = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setState(uri,
                                        CacheStatus.PAUSED);
                                refresh = true;
                            }
                        }
                    }
                }
            } else {
                // Without the player, only check kept files
                final int itemCount = podcast.playlist.size();
                // Download and state entries are left untouched here, so a PLAYING entry stays as
                // it is until a pass runs with the audio service.
                for (int i = 0; i < itemCount
                    && !isCancelled(); i++) {
                    final AudioItem refItem = podcast.playlist.getItem(i);
                    if (refItem != null) {
                        final String uri = refItem.getUri();
                        if (podcast.audioCacheService.hasItem(uri)) {
                            final CacheItem cacheItem =
                                    podcast.audioCacheService.getItem(uri);
                            if (cacheItem.isKept()) {
                                if (!canKeep
                                        || !podcast.isFileCached(uri)) {
                                    podcast.audioCacheService.putBoolean(uri,
                                            false);
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the task's result type is Object; onPostExecute casts it back to Boolean.
        return Boolean.valueOf(refresh);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(Result) */
    @Override
    protected final void onPostExecute(final Object refresh) {
        // Skipped once the task is cancelled; the cast holds because doInBackground returns a
        // Boolean on every path.
        if (!isCancelled()
                && ((Boolean) refresh).booleanValue()) {
            // Refresh the viewable cache status
            final BaseAdapter adapter =
                    (BaseAdapter) podcast.getListAdapter();
            // With no adapter set yet there is nothing to redraw.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onCancelled() */
    @Override
    protected final void onCancelled() {
        // Do nothing
    }
}
