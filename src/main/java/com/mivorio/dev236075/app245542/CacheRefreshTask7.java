/*
 * Checks the playlist's cache entries against the files on storage and the live player state on a
 * background thread, writing corrections into the cache service. doInBackground walks every
 * playlist item in order, using the shared Podcast3934 fields for the playlist, audio service and
 * cache service. Its Boolean result tells onPostExecute whether anything changed, and only then is
 * the list adapter told to redraw. Cancelling stops the walk between items, and changes already
 * written stay in place.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask<Object, Void, Object> {
    final Podcast3934 podcast;

    public CacheRefreshTask7(Podcast3934 podcast) {
        this.podcast = podcast;
    }

    /**
     * Returns true if any cache entry was changed, false if nothing changed or the playlist or
     * cache service is missing.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        boolean updated = false;

        if (podcast.playlist == null || podcast.audioCacheService == null) {
            return Boolean.valueOf(updated);
        }

        // Storage and offline state are read once per run, so every item in this pass is judged
        // against the same values.
        final boolean storageIsMounted = StorageChecker.isStorageMounted();
        final boolean offlineMode = StorageChecker.isOfflineMode();

        // With a bound audio service, the pass also syncs play states; without one, only the
        // missing-file check runs.
        if (podcast.audioService != null) {
            final boolean samePlaylist = podcast.playlist.isCurrentPlaylist(podcast.audioService.getPlaylist());
            // When the service plays a different playlist, the empty item stands in as the current
            // track, so no item counts as the one playing.
            final AudioItem currentTrack = samePlaylist ? podcast.audioService.getCurrentItem(): AudioItem.getEmptyItem();
            final int itemCount = podcast.playlist.size();

            for (int i = 0; i < itemCount; i++) {
                // Cancellation is checked before each item, so a cancelled run keeps the
                // corrections already made for earlier items.
                if (isCancelled()) {
                    break;
                }

                final AudioItem playlistItem = podcast.playlist.getItem(i);
                if (playlistItem == null) {
                    continue;
                }

                final String cacheFileName = playlistItem.getCacheKey();
                final boolean samePlayablePosition = playlistItem.isSameAs(currentTrack);

                if (podcast.audioCacheService.isCached(cacheFileName)) {
                    final CacheItem item = podcast.audioCacheService.getCacheItem(cacheFileName);

                    // A downloaded entry whose file can't be found is marked as not downloaded.
                    if (item.isDownloaded()) {
                        boolean fileExists = false;
                        // If storage is not mounted, fileExists stays false, so every entry marked
                        // downloaded is reset to not downloaded in that pass.
                        if (storageIsMounted) {
                            fileExists = podcast.isCachedFilePresent(cacheFileName);
                        }

                        if (!fileExists) {
                            podcast.audioCacheService.putBoolean(cacheFileName, false);
                            updated = true;
                        }
                    }

                    final CacheStatus status = item.getStatus();

                    // In offline mode a queued entry triggers a download only for remote items
                    // whose source is not local; this does not set updated.
                    if (offlineMode &&
                            status == CacheStatus.QUEUED) {
                        if (playlistItem.isRemote() &&
                                !playlistItem.getSource().isLocal()) {
                            podcast.audioCacheService.download(playlistItem.getCacheKey(), false, false);
                        }
                    } else if ((status == CacheStatus.PLAYING ||
                            status == CacheStatus.STREAMING)) {
                        // A PLAYING or STREAMING entry that is not the service's current track is
                        // set to STOPPED, so only one item keeps an active state.
                        if (!samePlaylist ||
                                !samePlayablePosition) {
                            podcast.audioCacheService.setState(cacheFileName, CacheStatus.STOPPED);
                            updated = true;
                        }
                    }
                }

                // This runs whether or not the key was cached, and sets updated on every pass
                // while the current track is playing or paused, so the adapter redraws on each run
                // in those states.
                if (samePlaylist) {
                    if (samePlayablePosition) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setState(cacheFileName, CacheStatus.STREAMING);
                                updated = true;
                            } else {
                                podcast.audioCacheService.setState(cacheFileName, CacheStatus.PLAYING);
                                updated = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setState(cacheFileName, CacheStatus.PAUSED);
                            updated = true;
                        }
                    }
                }
            }
        } else {
            // Without an audio service only missing downloaded files are corrected; play states
            // are left as stored.
            final int itemCount = podcast.playlist.size();

            for (int i = 0; i < itemCount; i++) {
                if (isCancelled()) {
                    break;
                }

                final AudioItem playlistItem = podcast.playlist.getItem(i);
                if (playlistItem == null) {
                    continue;
                }

                final String cacheFileName = playlistItem.getCacheKey();

                if (podcast.audioCacheService.isCached(cacheFileName)) {
                    final CacheItem item = podcast.audioCacheService.getCacheItem(cacheFileName);

                    if (item.isDownloaded()) {
                        boolean fileExists = false;
                        if (storageIsMounted) {
                            fileExists = podcast.isCachedFilePresent(cacheFileName);
                        }

                        if (!fileExists) {
                            podcast.audioCacheService.putBoolean(cacheFileName, false);
                            updated = true;
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(updated);
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean updated = (Boolean) result;
        // The adapter is refreshed only when the task was not cancelled and the run changed
        // something.
        if (!isCancelled()) {
            if (updated) {
                final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Nothing to undo on cancel: corrections already written to the cache service remain.
     */
    @Override
    protected final void onCancelled() {
    }
}
