/*
 * Reconciles the Podcast3899 playlist with the audio cache off the UI thread by clearing cached
 * flags that fail the podcast's per-URL check, starting queued downloads, and rewriting playing,
 * streaming and paused markers to match the player. doInBackground reports whether any entry was
 * touched, and onPostExecute then redraws the list adapter on the UI thread. A null playlist or
 * cache service ends the work with no changes.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
    final Podcast3899 podcast;

    public CacheSyncTask3(Podcast3899 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        boolean changed;
        if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            // Storage state is sampled once, so a change during the loop is not seen until the
            // next run.
            boolean readable = StorageChecker.isReadable();
            boolean writable = StorageChecker.isWritable();
            if (this.podcast.audioService != null) {
                // current comes from the player only when both playlists match, and the status
                // updates below also require samePlaylist, so a different playlist never gets an
                // item marked as playing.
                boolean samePlaylist = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
                AudioItem current = samePlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.createEmpty();
                int count = this.podcast.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so cancelling stops between items and
                // keeps the changes already made.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        boolean isCurrent = item.isSameAs(current);
                        if (this.podcast.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.get(url);
                            // A cached entry loses its flag unless storage is readable and the
                            // podcast's URL check passes; unreadable storage unmarks every cached
                            // item.
                            if (cacheItem.isCached() && !(readable && Podcast3899.access$3100(this.podcast, url))) {
                                this.podcast.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheStatus status = cacheItem.getStatus();
                            // A QUEUED entry downloads only with writable storage and a
                            // downloadable, non-stream item; with read-only storage it falls to
                            // the next test, which leaves it alone.
                            if (writable && status == CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.getMediaType().isStream()) {
                                    this.podcast.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // only the track the player is on may stay marked as playing
                                this.podcast.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs even when the URL has no cache entry, and sets changed whenever the
                        // player is playing or paused, even if the stored status already matched.
                        if (samePlaylist && isCurrent) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.podcast.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound player only cached flags are checked; queued downloads and play
                // markers are left as they are.
                int count = this.podcast.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        if (this.podcast.audioCacheService.contains(url) && this.podcast.audioCacheService.get(url).isCached()
                                && !(readable && Podcast3899.access$3100(this.podcast, url))) {
                            this.podcast.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task or unchanged cache skips the redraw, and a null adapter is tolerated.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
