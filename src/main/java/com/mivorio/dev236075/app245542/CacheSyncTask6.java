/*
 * Reconciles the cache service's per-URL records with the playlist and the player, off the UI
 * thread. For each playlist item the cache knows, a flagged entry is cleared unless its file is
 * present on writable storage. A queued download starts when storage is readable. Entries that
 * claim playback but are not the player's current item become STOPPED, and the current item then
 * takes PLAYING, STREAMING or PAUSED from the player. Without a player only the flag check runs.
 * The returned flag tells onPostExecute whether to redraw the list.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {

    final Podcast3906 podcast;

    public CacheSyncTask6(Podcast3906 ref) {
        podcast = ref;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set whenever any cache entry is written; it alone decides whether the list is redrawn
        // afterwards.
        boolean modified = false;
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Get the storage status
            boolean canWrite = StorageChecker.canWrite();
            boolean canRead = StorageChecker.canRead();
            if (podcast.audioService != null) {
                // Get the current service playlist
                Playlist serviceList = podcast.audioService.getPlaylist();
                // serviceItem is read from the player only when both sides share a playlist;
                // otherwise each item is compared with AudioItem.empty().
                boolean samePlaylist = podcast.playlist.isSameAs(serviceList);

                // Get the current active item from the service
                AudioItem serviceItem = samePlaylist ? podcast.audioService
                                        .getCurrentItem() : AudioItem.empty();

                // Loop through the playlist items
                int itemCount = podcast.playlist.size();
                for (int i = 0; i < itemCount; i++) {
                    // Cancellation is checked once per item, so a cancel takes effect between
                    // items and any writes already made stay in place.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    // Null slots in the playlist are skipped without touching the cache.
                    if (item == null) {
                        continue;
                    }
                    String name = item.getUrl();
                    boolean serviceFile = item.isSameItem(serviceItem);
                    if (podcast.audioCacheService.contains(name)) {
                        CacheItem ci = podcast.audioCacheService.getCacheItem(name);
                        // A flagged entry keeps its flag only when storage is writable and the
                        // cached file is present. For example, with canWrite false, recommended
                        // stays false and putBoolean(name, false) clears the flag.
                        if (ci.isFlagged()) {
                            boolean recommended = false;
                            if (canWrite) {
                                recommended = podcast.isCachedFilePresent(name);
                            }
                            if (!recommended) {
                                podcast.audioCacheService.putBoolean(name, false);
                                modified = true;
                            }
                        }
                        CacheStatus status = ci.getStatus();
                        // A QUEUED entry starts downloading only on readable storage, and only for
                        // a downloadable item whose source is not local.
                        if (canRead && status == CacheStatus.QUEUED) {
                            // Start the queued download
                            if (item.isDownloadable() && !item.getSource().isLocal()) {
                                podcast.audioCacheService
                                .download(item.getUrl(), false, false);
                            }
                        } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
                                   && (!samePlaylist || !serviceFile)) {
                            // A PLAYING or STREAMING entry is reset when the player is on another
                            // playlist or another item. For example, after the player moves from
                            // item 2 to item 3, item 2's entry becomes STOPPED.
                            podcast.audioCacheService.setState(name, CacheStatus.STOPPED);
                            modified = true;
                        }
                    }
                    // This sits outside the contains check and runs after the reset above, so the
                    // current item ends with the player's live state; a stopped player leaves its
                    // state unchanged.
                    if (samePlaylist && serviceFile) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setState(name, CacheStatus.STREAMING);
                                modified = true;
                            } else {
                                podcast.audioCacheService.setState(name, CacheStatus.PLAYING);
                                modified = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setState(name, CacheStatus.PAUSED);
                            modified = true;
                        }
                    }
                }
            } else {
                // Loop through the playlist items
                int itemCount = podcast.playlist.size();
                // With no player bound there is no current item, so only the flag check is
                // repeated.
                for (int i = 0; i < itemCount; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String name = item.getUrl();
                    if (podcast.audioCacheService.contains(name)) {
                        CacheItem ci = podcast.audioCacheService.getCacheItem(name);
                        if (ci.isFlagged()) {
                            boolean recommended = false;
                            if (canWrite) {
                                recommended = podcast.isCachedFilePresent(name);
                            }
                            if (!recommended) {
                                podcast.audioCacheService.putBoolean(name, false);
                                modified = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask passes results as Object; onPostExecute unboxes it.
        return Boolean.valueOf(modified);
    }

    /**
     * Nothing needs undoing on cancel: writes made before the cancel stay, and AsyncTask skips
     * onPostExecute for a cancelled task.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean modified = (Boolean) result;
        // A cancelled run, or one that wrote nothing, leaves the list untouched; otherwise the
        // adapter redraws.
        if (!isCancelled() && modified.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
