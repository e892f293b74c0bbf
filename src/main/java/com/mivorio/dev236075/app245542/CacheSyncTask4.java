/*
 * Brings the per-item cache records of the playlist in line with the storage state and the player
 * service's state, off the UI thread. doInBackground walks every playlist item. It clears cached
 * flags for files that can no longer be used. If the player service is bound, it also moves play
 * statuses to STOPPED, PLAYING, STREAMING or PAUSED. It returns a Boolean saying whether any
 * record changed. onPostExecute runs on the UI thread and refreshes the list adapter only when
 * that flag is true and the task was not cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task to synchronize cache state with playback state without
 * blocking the UI thread.
 */
final class CacheSyncTask4 extends AsyncTask
{
    /**
     * Activity whose playlist, cache service, player service and list adapter are read and changed
     * by this task.
     */
    final Podcast3900 podcast;

    public CacheSyncTask4(Podcast3900 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // With no playlist or no bound cache service there is nothing to sync, so the task reports
        // no change.
        if (podcast.playlist == null || podcast.audioCacheService == null)
            return new Boolean(false);

        // Check storage availability
        boolean storageAvailable = StorageChecker.isStorageAvailable();
        // Both storage checks are taken once before the loop, so every item is judged against the
        // same snapshot.
        boolean storageSufficient = StorageChecker.isStorageSufficient();

        // Set to true by each write that alters what a row shows, and returned boxed as the task
        // result.
        boolean changed = false;

        // Get currently playing track if audio service is available
        if (podcast.audioService != null) {
            // If the service plays another playlist, the empty item stands in as current, so
            // isSameAs never picks a row and no row is treated as the playing one.
            boolean playlistMatches = podcast.playlist.matches(podcast.audioService.getPlaylist());
            AudioItem currentlyPlayingAudio = playlistMatches ? podcast.audioService.getCurrentItem() : AudioItem.empty();

            int length = podcast.playlist.size();
            // Cancellation is checked before each item, so a cancelled run stops part way and
            // returns whatever it changed so far.
            for (int i = 0; i < length; i++) {
                // Check for task cancellation periodically
                if (isCancelled()) {
                    break;
                }

                // Get the audio item
                AudioItem audioItem = podcast.playlist.getItem(i);
                if (audioItem == null) {
                    continue;
                }

                String playFileName = audioItem.getFileName();
                // Marks the one row the player service is on. The later steps use it to keep or
                // set that row's play status and to stop all others.
                boolean isPlaying = audioItem.isSameAs(currentlyPlayingAudio);

                // Update cache state if necessary
                if (podcast.audioCacheService.contains(playFileName)) {
                    CacheItem cacheItem = podcast.audioCacheService.getItem(playFileName);
                    // A cached entry is un-marked when storage is gone, or when
                    // Podcast3900.isCachedFileAvailable rejects the file.
                    if (cacheItem.isCached()) {
                        if (!storageAvailable || !Podcast3900.isCachedFileAvailable(podcast, playFileName)) {
                            podcast.audioCacheService.setCached(playFileName, false);
                            changed = true;
                        }
                    }

                    CacheStatus cacheStatus = cacheItem.getStatus();
                    // A QUEUED item with enough storage leaves the queue when it is downloadable
                    // and its file does not exist yet. This write does not set changed.
                    if (storageSufficient && cacheStatus == CacheStatus.QUEUED) {
                        if (audioItem.isDownloadable() && !audioItem.getLocation().exists()) {
                            podcast.audioCacheService.setQueued(audioItem.getFileName(), false, false);
                        }
                    } else {
                        // A row still marked PLAYING or STREAMING that is not the service's
                        // current item is reset to STOPPED. For example, when the service moves
                        // from item 0 to item 1, item 0 becomes STOPPED here.
                        if (cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.STREAMING) {
                            if (!playlistMatches || !isPlaying) {
                                podcast.audioCacheService.setStatus(playFileName, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                    }
                }

                // The service's current row gets its live status: STREAMING or PLAYING while
                // playing, PAUSED when paused. When the service is neither, the row keeps its
                // status.
                if (playlistMatches && isPlaying) {
                    if (podcast.audioService.isPlaying()) {
                        if (podcast.audioService.isStreaming()) {
                            podcast.audioCacheService.setStatus(playFileName, CacheStatus.STREAMING);
                            changed = true;
                        } else {
                            podcast.audioCacheService.setStatus(playFileName, CacheStatus.PLAYING);
                            changed = true;
                        }
                    } else {
                        if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setStatus(playFileName, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without a player service only the cached flags are checked. Play statuses are left
            // as they are.
            int length = podcast.playlist.size();
            for (int i = 0; i < length; i++) {
                // Check for task cancellation periodically
                if (isCancelled()) {
                    break;
                }

                // Get the audio item
                AudioItem audioItem = podcast.playlist.getItem(i);
                if (audioItem == null) {
                    continue;
                }

                String playFileName = audioItem.getFileName();

                // Update cache state if necessary
                if (podcast.audioCacheService.contains(playFileName)) {
                    CacheItem cacheItem = podcast.audioCacheService.getItem(playFileName);
                    if (cacheItem.isCached()) {
                        if (!storageAvailable || !Podcast3900.isCachedFileAvailable(podcast, playFileName)) {
                            podcast.audioCacheService.setCached(playFileName, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Notify data set changed if data set has changes
        Boolean changed = (Boolean)result;
        // The result is always a non-null Boolean, so the unboxing here is sound. The adapter is
        // told to redraw only when some record changed.
        if (!isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter)podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled()
    {

    }
}
