/*
 * Walks the playlist of a Podcast3922 on a background thread and brings each item's
 * AudioCacheService entry in line with what is on disk and with what the AudioService is doing;
 * onPostExecute then asks the list adapter to redraw. doInBackground returns a Boolean that is
 * true only when at least one putBoolean or marked setState call ran during the pass. When no
 * audio service is bound, only the on-disk check runs; when the playlist or cache service is
 * missing, nothing is touched and false comes back. A cancelled task stops its loop early and
 * never refreshes the adapter.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that refreshes the cached download state for podcast items.
 */
final class CacheRefreshTask2 extends AsyncTask<Object, String, Object> {
    private final Podcast3922 podcast;

    public CacheRefreshTask2(Podcast3922 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Every branch below assigns this before the return, so it needs no initial value.
        boolean changed;

        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Both flags are read once before the loop, so every item in one pass is judged
            // against the same storage and download state.
            boolean storageReady = StorageChecker.isStorageReady();
            boolean downloadAllowed = StorageChecker.isDownloadAllowed();

            if (podcast.audioService != null) {
                // When the service holds a different playlist, current becomes AudioItem.empty(),
                // and the current-item block further down is skipped anyway because it also
                // requires playlistSelected.
                boolean playlistSelected = podcast.playlist.isSameAs(
                        podcast.audioService.getPlaylist());
                AudioItem current = playlistSelected
                        ? podcast.audioService.getCurrentItem()
                        : AudioItem.empty();
                int count = podcast.playlist.size();
                changed = false;

                // isCancelled is checked before each item, so a cancel stops the pass midway;
                // entries already changed stay changed.
                for (int i = 0; i < count && !isCancelled(); i += 1) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String file = item.getFileName();
                    boolean isCurrent = item.isSameAs(current);

                    if (podcast.audioCacheService.isCached(file)) {
                        CacheItem cacheItem =
                                podcast.audioCacheService.getCacheItem(file);

                        // An entry marked as saved on disk is reset with putBoolean(file, false)
                        // when storage is not ready or the file is gone; for example, with storage
                        // unavailable, every saved entry in the playlist is reset in this pass.
                        if (cacheItem.isSavedOnDisk()
                                && (!storageReady
                                        || !podcast.isCachedFileAvailable(file))) {
                            podcast.audioCacheService.putBoolean(file, false);
                            changed = true;
                        }

                        CacheStatus status = cacheItem.getStatus();

                        // A queued entry starts a download only if downloads are allowed, the item
                        // is streamable and its cache info is not complete; this path does not set
                        // changed, so it alone never triggers a redraw.
                        if (downloadAllowed && status == CacheStatus.QUEUED) {
                            if (item.isStreamable()
                                    && !item.getCacheInfo().isComplete()) {
                                podcast.audioCacheService.download(
                                        item.getFileName(), false, false);
                            }
                        } else if ((status == CacheStatus.PLAYING
                                || status == CacheStatus.STREAMING)
                                && (!playlistSelected || !isCurrent)) {
                            // A PLAYING or STREAMING status left on an item that is not the
                            // service's current item of this playlist is set to STOPPED.
                            podcast.audioCacheService.setState(file,
                                    CacheStatus.STOPPED);
                            changed = true;
                        }
                    }

                    // The service's current item takes its status from the service even when
                    // isCached was false: STREAMING or PLAYING while playing, PAUSED while paused,
                    // and nothing is written when it is neither.
                    if (playlistSelected && isCurrent) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setState(file,
                                        CacheStatus.STREAMING);
                                changed = true;
                            } else {
                                podcast.audioCacheService.setState(file,
                                        CacheStatus.PLAYING);
                                changed = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setState(file,
                                    CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service, only the on-disk check runs and playback statuses are
                // left as they are.
                int count = podcast.playlist.size();
                changed = false;

                for (int i = 0; i < count && !isCancelled(); i += 1) {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String file = item.getFileName();

                    if (podcast.audioCacheService.isCached(file)
                            && podcast.audioCacheService.getCacheItem(file)
                                    .isSavedOnDisk()
                            && (!storageReady
                                    || !podcast.isCachedFileAvailable(file))) {
                        podcast.audioCacheService.putBoolean(file, false);
                        changed = true;
                    }
                }
            }
        } else {
            changed = false;
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected void onCancelled() {
        // Nothing to do
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground returns a Boolean on every path, so this cast holds.
        Boolean modified = (Boolean) result;

        // A redraw happens only for an uncancelled pass that changed something; the adapter may
        // still be null if no list adapter is set.
        if (!isCancelled() && modified.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
