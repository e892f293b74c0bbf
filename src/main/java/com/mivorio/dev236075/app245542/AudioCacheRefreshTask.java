/*
 * Brings the podcast's cache state back in line with the files on storage and with the audio
 * service, on a background thread. doInBackground walks the playlist items. It clears the
 * downloaded flag where the local file cannot be confirmed, calls download again for remote queued
 * items when offline, and sets playing, streaming, paused or stopped states from the service. It
 * returns whether anything changed, and onPostExecute uses that on the UI thread to refresh the
 * list adapter. Without a service, only the downloaded-file check runs.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes the cache state of the playlist items in the background.
 */
final class AudioCacheRefreshTask extends AsyncTask<Object, Object, Object> {
    final Podcast3919 podcast;

    public AudioCacheRefreshTask (final Podcast3919 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean doUpdate = false;
        // With no playlist or no cache there is nothing to check, so the result stays false and
        // the adapter is not refreshed.
        if (this.podcast.playlist == null || this.podcast.audioCache == null) {
            doUpdate = false;
        }
        else {
            // Read once per run. When external storage is unavailable, every downloaded item is
            // treated as missing and its downloaded flag is set to false.
            final boolean extGood = StorageChecker.isExternalStorageAvailable();
            final boolean isOffline = StorageChecker.isOffline();
            int count;
            if (this.podcast.audioService != null) {
                // Items are compared with the service's current item only when the service plays
                // this same playlist. Otherwise an empty item is used, so no item counts as
                // current.
                final boolean playlistActive = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                final AudioItem curServiceItem = playlistActive ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                count = this.podcast.playlist.getCount();
                // isCancelled is checked on every step, so a cancelled task stops walking the list
                // early.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        final String cacheKey = item.getKey();
                        final boolean isCurrent = item.isSameItem(curServiceItem);

                        if (this.podcast.audioCache.isCached(cacheKey)) {
                            final CacheItem cacheItem = this.podcast.audioCache.getCacheItem(cacheKey);
                            if (cacheItem.isDownloaded()) {
                                boolean localFileExists = false;
                                if (extGood) {
                                    localFileExists = this.podcast.isDownloadedFile(cacheKey);
                                }
                                if (!localFileExists) {
                                    doUpdate = true;
                                    this.podcast.audioCache.putBoolean(cacheKey, false);
                                }
                            }
                            final CacheStatus cacheStatus = cacheItem.getStatus();
                            if (isOffline && cacheStatus == CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.getSource().isLocal()) {
                                    this.podcast.audioCache.download(item.getKey(), false, false);
                                }
                            }
                            // force the cache to stopped if the item is no longer the current one
                            else if ((cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.STREAMING) && (!playlistActive || !isCurrent)) {
                                this.podcast.audioCache.setState(cacheKey, CacheStatus.STOPPED);
                                doUpdate = true;
                            }
                        }

                        // only update play/pause items if the player is active
                        if (playlistActive && isCurrent) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCache.setState(cacheKey, CacheStatus.STREAMING);
                                    doUpdate = true;
                                } else {
                                    this.podcast.audioCache.setState(cacheKey, CacheStatus.PLAYING);
                                    doUpdate = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCache.setState(cacheKey, CacheStatus.PAUSED);
                                doUpdate = true;
                            }
                        }
                    }
                }
            }
            else {
                // no audio service
                count = this.podcast.playlist.getCount();
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        final String cacheKey = item.getKey();
                        if (this.podcast.audioCache.isCached(cacheKey)) {
                            final CacheItem cacheItem = this.podcast.audioCache.getCacheItem(cacheKey);
                            if (cacheItem.isDownloaded()) {
                                boolean localFileExists = false;
                                if (extGood) {
                                    localFileExists = this.podcast.isDownloadedFile(cacheKey);
                                }
                                if (!localFileExists) {
                                    doUpdate = true;
                                    this.podcast.audioCache.putBoolean(cacheKey, false);
                                }
                            }
                            // no service so ignore state
                        }
                    }
                }
            }
        }
        // onPostExecute casts this back to Boolean, so the result type must stay Boolean.
        return new Boolean(doUpdate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean updated = (Boolean) result;
        // Cancelled runs skip the refresh, and a null adapter is allowed because the list may not
        // be set up yet.
        if (!this.isCancelled() && updated.booleanValue()) {
            final BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
