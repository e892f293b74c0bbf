/*
 * Background pass that reconciles the cache service's per-track records with the playlist
 * Podcast3916 shows and with the player's state. Each cached playlist item loses its downloaded
 * flag if storage is not ready or the file is no longer cached. When the playback service is
 * bound, stale playing or streaming statuses become stopped, queued auto-download items start
 * while storage is mounted, and the current track mirrors the player. The task returns whether any
 * record changed, and onPostExecute redraws the list only then.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    final com.mivorio.dev236075.app245542.Podcast3916 podcast;

    public CacheRefreshTask(com.mivorio.dev236075.app245542.Podcast3916 podcast) {
        super();
        this.podcast = podcast;
    }

    /**
     * Cancellation needs no cleanup: the loops poll isCancelled and onPostExecute skips the
     * redraw.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed = false;
        // Without a playlist or cache service the result is false and the list is not redrawn.
        if (!(this.podcast.playlist == null || this.podcast.cacheService == null)) {
            // Storage state is read once, so every item is judged against the same snapshot.
            boolean storageOK = StorageChecker.isStorageReady();
            boolean mounted = StorageChecker.isMounted();
            if (this.podcast.audioService != null) {
                boolean playlistActive = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
                // When this playlist is not the one playing, the empty item is used so no track
                // counts as current.
                AudioItem currentItem = playlistActive ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = this.podcast.playlist.size();
                int i = 0;
                while (i < playlistSize && !isCancelled()) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isCurrentTrack = item.isSameItem(currentItem);
                        if (this.podcast.cacheService.contains(uri)) {
                            CacheItem cacheItem = this.podcast.cacheService.getItem(uri);
                            // A downloaded entry whose file is no longer usable is marked as not downloaded
                            if (cacheItem.isDownloaded() && !(storageOK && this.podcast.isTrackCached(uri))) {
                                this.podcast.cacheService.setDownloaded(uri, false);
                                changed = true;
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // An unmounted queued item falls into the stale-status check, which
                            // leaves a queued status unchanged.
                            if (!mounted || status != CacheStatus.QUEUED) {
                                if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!playlistActive || !isCurrentTrack)) {
                                    this.podcast.cacheService.setStatus(uri, CacheStatus.STOPPED);
                                    changed = true;
                                }
                            } else if (item.isAutoDownload() && !item.getDownload().isComplete()) {
                                // Starting a download is not counted as a change, so on its own it
                                // does not redraw the list.
                                this.podcast.cacheService.startDownload(item.getUri(), false, false);
                            }
                        }
                        // The current track gets STREAMING or PLAYING while the player runs, or
                        // PAUSED; in any other player state its status is left as is.
                        if (playlistActive && isCurrentTrack) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    AudioCacheService audioCacheService = this.podcast.cacheService;
                                    CacheStatus cacheStatus = CacheStatus.STREAMING;
                                    audioCacheService.setStatus(uri, cacheStatus);
                                    changed = true;
                                } else {
                                    this.podcast.cacheService.setStatus(uri, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.cacheService.setStatus(uri, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a playback service only the downloaded flags are checked and statuses
                // stay untouched.
                int playlistSize = this.podcast.playlist.size();
                int i = 0;
                while (i < playlistSize && !isCancelled()) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        if (this.podcast.cacheService.contains(uri)) {
                            CacheItem cacheItem = this.podcast.cacheService.getItem(uri);
                            if (cacheItem.isDownloaded() && !(storageOK && this.podcast.isTrackCached(uri))) {
                                this.podcast.cacheService.setDownloaded(uri, false);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
