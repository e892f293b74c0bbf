/*
 * Runs on an AsyncTask worker thread over the Podcast3902 screen's playlist. For each item it
 * compares the cache entry with storage readiness, offline mode, and the audio service's current
 * item and play state. doInBackground reads and writes only through the shared podcast fields
 * (playlist, audioCache, audioService) and returns a Boolean saying whether any entry changed.
 * onPostExecute then runs on the UI thread and uses that flag to decide whether to notify the list
 * adapter. Both loops prune complete entries, but only the one taken with a bound service also
 * corrects playback states.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Podcast3902's cache check, as Podcast3918's CacheSyncTask2: a background task that synchronizes
 * the cache status of the playlist items with the audio cache and the current playback state.
 *
 * <p>Complete cache entries that are not kept are cleared, stale PLAYING or
 * STREAMING states are reset and the current item's play/pause state is set.
 * The list is refreshed when anything changed.</p>
 */
final class PlaylistExpandTask extends AsyncTask<Object, Object, Object> {

    /**
     * The screen whose playlist, audioCache, audioService and list adapter the task uses; it is
     * read from the worker thread in doInBackground and from the UI thread in onPostExecute.
     */
    final Podcast3902 podcast;

    public PlaylistExpandTask(Podcast3902 context) {
        super();
        podcast = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // Every cache write below sets this except the offline download request, so a download
        // request alone does not redraw the list.
        boolean updated = false;

        if (podcast.playlist != null && podcast.audioCache != null) {

            // Storage and offline flags are read once per run, so every item in this pass sees the
            // same values.
            final boolean ready = StorageChecker.isStorageReady();

            final boolean isOffline = StorageChecker.isOfflineMode();

            // Without a bound service there is no current item or play state, so the else branch
            // only does the pruning.
            if (podcast.audioService != null) {

                // When this is false the service is on another playlist, so every PLAYING or
                // STREAMING entry here is stale.
                boolean isSamePlaylist = podcast.playlist.matches(podcast.audioService
                        .getPlaylist());

                // Items are compared with the service's current item only when the playlists
                // match; otherwise with AudioItem.empty().
                AudioItem currentItem = isSamePlaylist ? podcast.audioService
                        .getCurrentItem() : AudioItem.empty();

                // isCancelled is checked before each item, so a cancelled task stops early;
                // changes already made to the cache stay applied.
                for (int i = 0, l = podcast.playlist.size(); i < l
                        && !isCancelled(); ++i) {

                    AudioItem item = podcast.playlist.getItem(i);

                    if (item != null) {
                        final String u = item.getUrl();
                        // When the playlists differ this is compared with the empty item, but it
                        // is only used together with isSamePlaylist, so its value then has no
                        // effect.
                        boolean isSame = item.isSameAs(currentItem);

                        if (podcast.audioCache.isCached(u)) {
                            CacheItem ci = podcast.audioCache.getCacheItem(u);

                            if (ci.isComplete()) {
                                // A complete entry is kept only when storage is ready and the item
                                // is marked to keep; otherwise its flag for the URL is set to
                                // false.
                                boolean keep = (ready && podcast.isCachedFileAvailable(u));
                                if (!keep) {
                                    podcast.audioCache.putBoolean(u, false);
                                    updated = true;
                                }
                            }

                            // The status comes from the same CacheItem fetched above, so both
                            // checks in this pass act on one entry.
                            CacheStatus status = ci.getStatus();

                            // In offline mode a queued entry is downloaded only if it is
                            // streamable and its cache is not complete.
                            if (isOffline && status == CacheStatus.QUEUED) {
                                if (item.isStreamable()
                                        && item.getCacheInfo().isComplete() == false) {
                                    podcast.audioCache.download(
                                            item.getUrl(), false, false);
                                }

                            } else if (status == CacheStatus.PLAYING
                                    || status == CacheStatus.STREAMING) {
                                // If no longer the current item (or playlist differs),
                                // reset to STOPPED.
                                if (!isSamePlaylist || !isSame) {
                                    // Example: with item 2 current and item 0 still marked
                                    // PLAYING, item 0 is set to STOPPED here and updated becomes
                                    // true.
                                    podcast.audioCache.setState(u,
                                            CacheStatus.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // Update current item's play/pause state
                        if (isSamePlaylist && isSame) {
                            // This runs even for URLs not in the cache. Playing takes precedence
                            // over paused, and a stream gets STREAMING instead of PLAYING; when
                            // neither applies, the state set above is left as is.
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    // This runs after the stale-state reset, so whenever the
                                    // service is playing or paused the current item ends the pass
                                    // with its live state.
                                    podcast.audioCache.setState(u,
                                            CacheStatus.STREAMING);
                                    updated = true;
                                } else {
                                    podcast.audioCache.setState(u,
                                            CacheStatus.PLAYING);
                                    updated = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCache.setState(u,
                                        CacheStatus.PAUSED);
                                updated = true;
                            }
                        }
                    }

                }

            } else {
                // No audioService — only clear complete entries that are not kept

                for (int i = 0, l = podcast.playlist.size(); i < l
                        && !isCancelled(); ++i) {

                    // The same pruning as the first loop, without the offline-queue and playback
                    // checks.
                    AudioItem item = podcast.playlist.getItem(i);

                    if (item != null) {
                        final String u = item.getUrl();

                        if (podcast.audioCache.isCached(u)) {
                            CacheItem ci = podcast.audioCache.getCacheItem(u);

                            if (ci.isComplete()) {
                                boolean keep = (ready && podcast.isCachedFileAvailable(u));
                                if (!keep) {
                                    podcast.audioCache.putBoolean(u, false);
                                    updated = true;
                                }
                            }
                        }
                    }

                }
            }

        }

        // Tells onPostExecute whether any entry changed; it is also false when the playlist or
        // cache is missing.
        return new Boolean(updated);
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground always returns a non-null Boolean, so this cast and the unboxing in the
        // condition below hold.
        Boolean b = (Boolean) result;

        // A cancelled task never refreshes the list, even if it already changed cache entries.
        if (isCancelled() == false && b) {
            // The cast to BaseAdapter is needed because notifyDataSetChanged is declared there.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();

            if (adapter != null) {
                // Redraws all rows once per run, however many entries changed.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing is undone on cancel; entries changed before it stay changed.
     */
    @Override
    protected void onCancelled() {

    }
}
