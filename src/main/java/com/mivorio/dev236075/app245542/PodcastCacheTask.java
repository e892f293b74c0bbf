/*
 * Walks the podcast screen's playlist in the background and brings each cached item's flags in
 * line with storage and player state. With a bound audio service it clears stale downloaded flags,
 * starts queued downloads and stops items marked playing or streaming that are no longer current.
 * It also writes the current item's playing, streaming or paused state. Without a service it only
 * clears downloaded flags. The result says whether any flag or state write happened; starting a
 * download does not count. onPostExecute refreshes the list only then, and only if the task was
 * not cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that brings the cache state of the playlist's items
 * in line with storage and playback state.
 *
 * Returns whether anything changed, so the list can be refreshed.
 */
final class PodcastCacheTask extends AsyncTask<Void, Void, Boolean> {

    final Podcast3915 podcast;

    /**
     * @param podcast owning podcast screen
     */
    public PodcastCacheTask(final Podcast3915 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Boolean doInBackground(final Void... params) {
        // The result stays false when the playlist or the cache service is null, so the list is
        // not refreshed.
        boolean changed = false;

        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Storage state is read once per run, not once per item.
            boolean mounted = StorageChecker.isMounted();
            boolean cacheWritable = StorageChecker.isWritable();

            if (podcast.audioService != null) {
                // When this is not the same source, each item is compared with AudioItem.empty().
                // Steps 2 and 3 also test isThisPlaylist, so that comparison only matters for this
                // playlist.
                boolean isThisPlaylist = podcast.playlist.isSameSource(podcast.audioService.getPlaylist());
                AudioItem playingItem;
                if (isThisPlaylist) {
                    playingItem = podcast.audioService.getCurrentItem();
                } else {
                    playingItem = AudioItem.empty();
                }

                // The size is read once, and the loop ends early as soon as the task is cancelled.
                for (int i = 0, len = podcast.playlist.size(); i < len && !isCancelled(); i++) {
                    final AudioItem playlistItem = podcast.playlist.getItem(i);
                    if (playlistItem != null) {
                        final String fileName = playlistItem.getFileName();
                        final boolean playlistCurrent = playlistItem.isSameItem(playingItem);

                        // Step 1: Check if file is downloaded and can be cleaned
                        if (podcast.audioCacheService.isCached(fileName)) {
                            final CacheItem cacheItem = podcast.audioCacheService.getCacheItem(fileName);
                            if (cacheItem.isDownloaded()) {
                                // Clear the downloaded flag unless storage is mounted and the file is in use.
                                if (!(mounted && podcast.isCached(fileName))) {
                                    // For example, with storage unmounted, every downloaded flag
                                    // in the playlist is cleared.
                                    podcast.audioCacheService.putBoolean(fileName, false);
                                    changed = true;
                                }
                            }

                            // Step 2: Start queued downloads and stop files that are no longer playing
                            CacheStatus itemStatus = cacheItem.getStatus();
                            // Queued items start downloading only when storage is writable and the
                            // item is downloadable but incomplete. This branch leaves changed as
                            // it is.
                            if (cacheWritable && (itemStatus == CacheStatus.QUEUED)) {
                                AudioItem nextItem = playlistItem;
                                boolean isDownloadable = nextItem.isDownloadable();
                                if (isDownloadable) {
                                    if (!nextItem.getDownloadInfo().isComplete()) {
                                        podcast.audioCacheService.download(nextItem.getFileName(), false, false);
                                    }
                                }
                            } else if ((itemStatus == CacheStatus.PLAYING || itemStatus == CacheStatus.STREAMING)
                                && (!isThisPlaylist || !playlistCurrent)) {
                                // For example, if item 2 is still marked PLAYING while the service
                                // now plays item 5, item 2 becomes STOPPED.
                                podcast.audioCacheService.setState(fileName, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }

                        // Step 3: Only update status when this item is the playing item
                        if (isThisPlaylist && playlistCurrent) {
                            // The current item's state is written on every run, so changed becomes
                            // true whenever it is playing or paused. A current item that is
                            // neither writes nothing.
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setState(fileName, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    podcast.audioCacheService.setState(fileName, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setState(fileName, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service bound: clean up downloaded flags only
                for (int i = 0, len = podcast.playlist.size(); i < len && !isCancelled(); i++) {
                    // Same downloaded-flag cleanup as step 1, with no playback state changes.
                    final AudioItem playlistItem = podcast.playlist.getItem(i);
                    if (playlistItem != null) {
                        final String fileName = playlistItem.getFileName();
                        if (podcast.audioCacheService.isCached(fileName)) {
                            final CacheItem cacheItem = podcast.audioCacheService.getCacheItem(fileName);
                            if (cacheItem.isDownloaded()) {
                                if (!(mounted && podcast.isCached(fileName))) {
                                    podcast.audioCacheService.putBoolean(fileName, false);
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

    @Override
    protected final void onCancelled() {
        // Not implemented - cancellation is handled inside doInBackground
        // by checking isCancelled() on every loop iteration.
    }

    @Override
    protected final void onPostExecute(final Boolean changed) {
        // This runs on the UI thread, so the adapter is notified there, and only for a run that
        // changed something and was not cancelled.
        if (!isCancelled() && changed) {
            final BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
