/*
 * Reconciles the cache records of every playlist item on a background thread, then redraws the
 * list if any record changed. doInBackground walks the playlist and clears the cached flag of
 * entries whose file is not confirmed available. When the audio service is bound, it also starts
 * queued downloads and rewrites playing, streaming and paused states so that only the service's
 * current item keeps them. The returned flag reaches onPostExecute on the UI thread, which
 * notifies the list adapter.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusRefreshTask extends AsyncTask<Void, Integer, Boolean> {
    final Podcast3924 podcast;

    public CacheStatusRefreshTask(Podcast3924 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // Without a playlist or a cache service there is nothing to reconcile, and false keeps the
        // list from being redrawn.
        if (podcast.playlist == null || podcast.audioCacheService == null) {
            return new Boolean(false);
        }

        // invalidate holds whether storage is mounted and offline holds whether the network is
        // available. Both are read once, so a change during the loop is not seen.
        final boolean invalidate = StorageChecker.isStorageMounted();
        final boolean offline = StorageChecker.isNetworkAvailable();
        // Set whenever a cache record is written, so onPostExecute redraws only when something
        // changed.
        boolean refresh = false;

        if (podcast.audioService != null) {
            // Current-item checks apply only when the service plays this same playlist. Otherwise
            // current is AudioItem.none(), and inPlaylist being false decides the later branches
            // anyway.
            final boolean inPlaylist = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
            final AudioItem current = inPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.none();
            final int count = podcast.playlist.size();
            // isCancelled is checked before each item, so a cancel stops work between items;
            // writes already made stay.
            for (int i = 0; (i < count) && !isCancelled(); i++) {
                final AudioItem mediaFile = podcast.playlist.getItem(i);
                if (mediaFile != null) {
                    final String url = mediaFile.getUrl();
                    boolean currentItem = mediaFile.isSameAs(current);
                    if (podcast.audioCacheService.hasItem(url)) {
                        final CacheItem cacheItem = podcast.audioCacheService.getItem(url);

                        if (cacheItem.isCached()) {
                            // A cached entry keeps its flag only when storage is mounted and the
                            // file is available; otherwise putBoolean(url, false) marks it
                            // uncached.
                            if (!(invalidate && podcast.isCachedFileAvailable(url))) {
                                podcast.audioCacheService.putBoolean(url,
                                        false);
                                refresh = true;
                            }
                        }

                        final CacheStatus cacheStatus = cacheItem.getState();
                        // A queued entry starts downloading when offline (the network-available
                        // result) is true. This happens only for downloadable items whose
                        // enclosure is not local.
                        if (offline && (cacheStatus == CacheStatus.QUEUED)) {
                            if (mediaFile.isDownloadable() && !mediaFile.getEnclosure().isLocal()) {
                                podcast.audioCacheService.download(mediaFile.getUrl(),
                                        false, false);
                            }
                        } else if ((cacheStatus == CacheStatus.PLAYING) || (cacheStatus == CacheStatus.STREAMING)) {
                            // A PLAYING or STREAMING state left on any item other than the
                            // service's current one is reset to STOPPED, for example after the
                            // service has moved on to the next track.
                            if (!inPlaylist || !currentItem) {
                                podcast.audioCacheService.setState(url, CacheStatus.STOPPED);
                                refresh = true;
                            }
                        }
                    }

                    // The current item's state is overwritten from the live player: STREAMING or
                    // PLAYING while playing, PAUSED while paused, otherwise unchanged. This runs
                    // even when the item had no cache record.
                    if (inPlaylist && currentItem) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setState(url, CacheStatus.STREAMING);
                                refresh = true;
                            } else {
                                podcast.audioCacheService.setState(url, CacheStatus.PLAYING);
                                refresh = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setState(url, CacheStatus.PAUSED);
                            refresh = true;
                        }
                    }
                }
            }
        } else {
            // Without the audio service only the cached-flag check runs; queued downloads and play
            // states are left as they are.
            final int count = podcast.playlist.size();
            for (int i = 0; (i < count) && !isCancelled(); i++) {
                final AudioItem mediaFile = podcast.playlist.getItem(i);
                if (mediaFile != null) {
                    final String url = mediaFile.getUrl();
                    if (podcast.audioCacheService.hasItem(url)) {
                        final CacheItem cacheItem = podcast.audioCacheService.getItem(url);

                        if (cacheItem.isCached()) {
                            if (!(invalidate && podcast.isCachedFileAvailable(url))) {
                                podcast.audioCacheService.putBoolean(url,
                                        false);
                                refresh = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(refresh);
    }

    /**
     * Nothing is rolled back on cancel; records already written stay.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // The cast requires the list adapter to be a BaseAdapter; a null adapter skips the redraw.
        if (!isCancelled() && result) {
            final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
