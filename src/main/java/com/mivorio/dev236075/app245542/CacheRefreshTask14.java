/*
 * Brings the cache service's per-URL records into line with storage and playback state off the UI
 * thread, then refreshes the playlist adapter if anything changed. doInBackground walks the
 * playlist, clears cached flags that storage no longer backs, starts queued downloads and sets
 * PLAYING, STREAMING, PAUSED or STOPPED from the audio service. Its Boolean result reaches
 * onPostExecute, which calls notifyDataSetChanged only when the result is true and the task was
 * not cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask14 extends AsyncTask<Object, Object, Object> {
    final Podcast3909 podcast;
    
    public CacheRefreshTask14(Podcast3909 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to check, so it returns false and
        // the adapter is left alone.
        if (podcast.playlist == null ||
                podcast.audioCacheService == null) {
            return changed;
        }

        boolean readable = StorageChecker.isReadable();
        boolean writable = StorageChecker.isWritable();
        if (podcast.audioService == null) {
            //Don't know what's playing, just see whether we need to clear anything
            int length = podcast.playlist.size();
            for (int i = 0; i < length; i ++) {
                // This check runs on every iteration, so cancel() stops the walk early. The
                // partial result is returned, but onPostExecute ignores it once the task is
                // cancelled.
                if (isCancelled()) {
                    return changed;
                }

                AudioItem item = podcast.playlist.getItem(i);
                if (item == null) continue;
                String url = item.getUrl();
                CacheItem cache;
                if (podcast.audioCacheService.hasItem(url)) {
                    cache = podcast.audioCacheService.getItem(url);
                    // The cached flag is dropped when storage is unreadable or isDownloaded reports
                    // false.
                    if (cache.isCached() &&
                            (!readable || !podcast.isDownloaded(url))) {
                        podcast.audioCacheService.setCached(url, false);
                        changed = true;
                    }
                }
            }

            return changed;
        }

        // The service may be playing a different playlist. Then an empty item is used for the
        // comparison, no entry counts as current, and any PLAYING or STREAMING entry here is set
        // to STOPPED.
        boolean ours = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
        AudioItem playing;
        if (ours) {
            playing = podcast.audioService.getCurrentItem();
        } else {
            playing = AudioItem.empty();
        }

        int length = podcast.playlist.size();
        for (int i = 0; i < length; i ++) {
            if (isCancelled()) {
                return changed;
            }

            AudioItem item = podcast.playlist.getItem(i);
            if (item == null) continue;
            String url = item.getUrl();
            boolean isCurrent = item.isSameAs(playing);
            CacheItem cache;
            if (podcast.audioCacheService.hasItem(url)) {
                cache = podcast.audioCacheService.getItem(url);
                if (cache.isCached() &&
                        (!readable || !podcast.isDownloaded(url))) {
                    podcast.audioCacheService.setCached(url, false);
                    changed = true;
                }

                CacheStatus status = cache.getStatus();
                // A queued entry starts downloading only when storage is writable and the media is
                // remote. Otherwise a PLAYING or STREAMING entry that is not the service's current
                // item is reset to STOPPED.
                if (writable && status == CacheStatus.QUEUED) {
                    if (item.hasMedia() && !item.getMedia().isLocal()) {
                        podcast.audioCacheService.startDownload(item.getUrl(), false, false);
                    }
                } else if ((status == CacheStatus.PLAYING ||
                        status == CacheStatus.STREAMING) &&
                        (!ours || !isCurrent)) {
                    podcast.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                    changed = true;
                }
            }

            // The current item's status is set from live service state after the checks above.
            // When the service is neither playing nor paused, the entry keeps whatever status it
            // had.
            if (ours && isCurrent) {
                if (podcast.audioService.isPlaying()) {
                    if (podcast.audioService.isStreaming()) {
                        podcast.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                        changed = true;
                    } else {
                        podcast.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                        changed = true;
                    }
                } else if (podcast.audioService.isPaused()) {
                    podcast.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                    changed = true;
                }
            }
        }

        return changed;
    }
   
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        // doInBackground always returns a Boolean, so the cast holds. A false result or a
        // cancelled task skips the refresh.
        Boolean changed = (Boolean) result;
        if (isCancelled() || !changed) return;
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
