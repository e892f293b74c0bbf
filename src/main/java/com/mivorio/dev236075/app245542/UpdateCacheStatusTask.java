/*
 * Runs in the background to bring the cache service's records in line with the playlist and the
 * playback state, then refreshes the list on the UI thread if anything changed. For each item it
 * clears download records whose file is missing or whose storage can't be read. With a playback
 * service it also starts queued downloads, stops PLAYING or STREAMING states left on other items,
 * and writes the live state of the current item. Cancellation is checked between items.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class UpdateCacheStatusTask extends AsyncTask {
    final Podcast3936 podcast;

    public UpdateCacheStatusTask(Podcast3936 podcast3936) {
        this.podcast = podcast3936;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed;
        if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            // Storage state is read once per run, so a mount change partway through is seen only
            // on the next run.
            boolean readable = StorageChecker.isReadable();
            boolean writable = StorageChecker.isWritable();
            if (this.podcast.audioService != null) {
                boolean ownPlaylist = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
                AudioItem currentItem;
                if (ownPlaylist) {
                    // isCurrent only matters together with ownPlaylist, so the item chosen when
                    // the playlists differ never decides a branch.
                    currentItem = this.podcast.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = this.podcast.playlist.size();
                changed = false;
                // The loop stops early once a cancel is requested. changed then covers only the
                // items checked so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.podcast.playlist.get(i);
                    if (audioItem != null) {
                        String uri = audioItem.getUri();
                        boolean isCurrent = audioItem.isSameAs(currentItem);
                        if (this.podcast.audioCacheService.isCached(uri)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(uri);
                            // A downloaded record is reset with putBoolean(uri, false) when
                            // storage is unreadable or the file is gone.
                            if (cacheItem.isDownloaded() && !(readable && this.podcast.cachedFileExists(uri))) {
                                this.podcast.audioCacheService.putBoolean(uri, false);
                                changed = true;
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // QUEUED items download only on writable storage, only when
                            // downloadable and only when not local. Because of the else-if, a
                            // QUEUED item on read-only storage is left as it is.
                            if (writable && status == CacheStatus.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getSource().isLocal()) {
                                    this.podcast.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!ownPlaylist || !isCurrent)) {
                                this.podcast.audioCacheService.setState(uri, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // Written whether or not the item is cached. changed becomes true on every
                        // run while the current item plays or is paused, so the adapter refreshes
                        // each time. A stopped service writes nothing here.
                        if (ownPlaylist && isCurrent) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setState(uri, CacheStatus.STREAMING);
                                } else {
                                    this.podcast.audioCacheService.setState(uri, CacheStatus.PLAYING);
                                }
                                changed = true;
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setState(uri, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the missing-file check runs. No downloads start
                // and no states change.
                int count = this.podcast.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.podcast.playlist.get(i);
                    if (audioItem != null) {
                        String uri = audioItem.getUri();
                        if (this.podcast.audioCacheService.isCached(uri) && this.podcast.audioCacheService.getCacheItem(uri).isDownloaded()
                                && !(readable && this.podcast.cachedFileExists(uri))) {
                            this.podcast.audioCacheService.putBoolean(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no playlist or no cache service the result is false and the list is left alone.
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        if (!isCancelled()) {
            // Only a true result calls notifyDataSetChanged, which redraws the rows from the
            // updated cache records.
            if (bool.booleanValue()) {
                BaseAdapter baseAdapter = (BaseAdapter) this.podcast.getListAdapter();
                // The adapter is fetched at the end, so a list whose adapter has been removed is
                // skipped.
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
