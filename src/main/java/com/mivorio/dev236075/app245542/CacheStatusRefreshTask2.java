/*
 * Background task that reconciles each entry of a Podcast3937 playlist with storage and with the
 * audio service, then refreshes the list on the UI thread. doInBackground walks the playlist and
 * writes cache flags and statuses through audioCacheService, recording whether any write it counts
 * as a change occurred. onPostExecute reads that Boolean and redraws the adapter. With no audio
 * service bound, only the cached flag is checked, because no playback state is known.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusRefreshTask2 extends AsyncTask {
    private final Podcast3937 podcast;

    public CacheStatusRefreshTask2(Podcast3937 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] arg0) {
        // Set by cache-flag drops, PLAYING or STREAMING resets and live status writes; the
        // low-storage dequeue below does not set it.
        boolean changed = false;

        // With no playlist or no cache service, the task does nothing and returns false, so no
        // redraw happens.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Storage state is read once per run, not per entry, so every entry is judged against
            // the same snapshot.
            boolean storageMounted = StorageChecker.isStorageMounted();
            boolean storageLow = StorageChecker.isStorageLow();
            if (podcast.audioService != null) {
                // True only when this screen's playlist is the one the audio service has loaded.
                boolean isCurrentTrack = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
                AudioItem track;
                if (isCurrentTrack) {
                    track = podcast.audioService.getCurrentItem();
                } else {
                    // When the service plays another playlist, entries are compared against
                    // AudioItem.empty() instead of the service's current item.
                    track = AudioItem.empty();
                }
                int count = podcast.playlist.getCount();
                // isCancelled() is checked on every step, so a cancel stops the walk part-way, and
                // writes already made remain.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = podcast.playlist.getItem(index);
                    if (item == null) {
                        continue;
                    }
                    String fileUri = item.getUri();
                    boolean matchesTrack = item.matches(track);
                    if (podcast.audioCacheService.contains(fileUri)) {
                        CacheItem cacheItem = podcast.audioCacheService.get(fileUri);
                        if (cacheItem.isCached()) {
                            // Drop the cached flag when the cached file can no longer be reached
                            if (!storageMounted || !Podcast3937.isCachedFileAvailable(podcast, fileUri)) {
                                podcast.audioCacheService.setCached(fileUri, false);
                                changed = true;
                            }
                        }
                        CacheStatus status = cacheItem.getStatus();
                        // Under low storage, a QUEUED entry is dequeued only if it is remote and
                        // its source is not a local file. Such an entry skips the stop check
                        // below.
                        if (storageLow && status == CacheStatus.QUEUED) {
                            if (item.isRemote() && !item.getSource().isLocalFile()) {
                                podcast.audioCacheService.setQueued(item.getUri(), false, false);
                            }
                        } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!isCurrentTrack || !matchesTrack)) {
                            podcast.audioCacheService.setStatus(fileUri, CacheStatus.STOPPED);
                            changed = true;
                        }
                    }
                    // Runs even when the cache has no record for the URI. If the service is
                    // neither playing nor paused, the status is left alone.
                    if (isCurrentTrack && matchesTrack) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setStatus(fileUri, CacheStatus.STREAMING);
                            } else {
                                podcast.audioCacheService.setStatus(fileUri, CacheStatus.PLAYING);
                            }
                            changed = true;
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setStatus(fileUri, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Same cached-flag check as above, without any playback-status handling.
                int count = podcast.playlist.getCount();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = podcast.playlist.getItem(index);
                    if (item == null) {
                        continue;
                    }
                    String fileUri = item.getUri();
                    if (podcast.audioCacheService.contains(fileUri)) {
                        CacheItem cacheItem = podcast.audioCacheService.get(fileUri);
                        if (cacheItem.isCached()) {
                            if (!storageMounted || !Podcast3937.isCachedFileAvailable(podcast, fileUri)) {
                                podcast.audioCacheService.setCached(fileUri, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // The boolean is autoboxed to a Boolean, so onPostExecute never receives null.
        return changed;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Skips the redraw when the task was cancelled or when no entry changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
