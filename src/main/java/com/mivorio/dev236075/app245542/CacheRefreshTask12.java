/*
 * Reconciles the audio cache's per-track state with the podcast's playlist and player service on a
 * background thread, then refreshes the list if anything was written. doInBackground walks every
 * playlist item: it clears downloaded flags, starts queued downloads, resets stale playing or
 * streaming entries to STOPPED and writes the live state of the current track. It returns a
 * Boolean saying whether any cache write happened. onPostExecute, on the UI thread, uses that
 * Boolean to decide whether to call notifyDataSetChanged on the list adapter. The playlist,
 * audioCacheService and audioService fields are read straight from the podcast, and the service
 * connections assign them.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask12 extends AsyncTask {
    public CacheRefreshTask12(final Podcast3907 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(final Object[] arg0) {
        // Set by every cache write below and returned to onPostExecute to decide whether the list
        // is redrawn.
        boolean changed = false;

        // Without a playlist or a bound cache service there is nothing to reconcile, and the task
        // returns false.
        if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
            final boolean lowStorage = StorageChecker.isLowStorage();
            final boolean queueingEnabled = StorageChecker.isQueueingEnabled();

            if (this.podcast.audioService != null) {
                // The current-track logic applies only while the player holds this same playlist.
                final boolean currentListLoaded = this.podcast.playlist.matches(this.podcast.audioService.getPlaylist());

                AudioItem currentTrack;
                // When the player holds a different list, AudioItem.empty() fills in for the
                // current track. The later current-track checks also require currentListLoaded, so
                // no entry is treated as current.
                if (currentListLoaded) {
                    currentTrack = this.podcast.audioService.getCurrentItem();
                } else {
                    currentTrack = AudioItem.empty();
                }

                // isCancelled is checked before each item, so a cancel stops the walk between
                // tracks and onPostExecute is then skipped.
                for (int position = 0, count = this.podcast.playlist.size(); position < count && !this.isCancelled(); position++) {
                    final AudioItem track = this.podcast.playlist.getItem(position);

                    if (track != null) {
                        final String trackId = track.getId();
                        final boolean isCurrentTrack = track.isSameTrack(currentTrack);

                        if (this.podcast.audioCacheService.isCached(trackId)) {
                            final CacheItem cachedItem = this.podcast.audioCacheService.getCacheItem(trackId);

                            // A downloaded flag is cleared unless storage is low and the podcast
                            // also reports the track as downloaded. With lowStorage false, every
                            // downloaded entry is cleared. With lowStorage true, an entry is kept
                            // only if podcast.isDownloaded(trackId) is true.
                            if (cachedItem.isDownloaded() && !(lowStorage && this.podcast.isDownloaded(trackId))) {
                                this.podcast.audioCacheService.putBoolean(trackId, false);
                                changed = true;
                            }

                            final CacheStatus status = cachedItem.getStatus();

                            // When queueing is on, a QUEUED entry gets a download only if the
                            // track is remote and its source is not local. Any other QUEUED entry
                            // stays queued.
                            if (queueingEnabled && status == CacheStatus.QUEUED) {
                                if (!track.isRemote() || track.getSource().isLocal()) {
                                } else {
                                    this.podcast.audioCacheService.download(track.getId(), false, false);
                                }
                            } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING entry survives only for the current track
                                // of the loaded list. Every other such entry is reset to STOPPED,
                                // so at most one row shows as active.
                                if (isCurrentTrack && currentListLoaded) {
                                } else {
                                    this.podcast.audioCacheService.setState(trackId, CacheStatus.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current track then gets the player's live state: STREAMING or
                        // PLAYING while playing, PAUSED while paused. If the player is neither
                        // playing nor paused, the state from above is left as it is.
                        if (currentListLoaded && isCurrentTrack) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setState(trackId, CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.podcast.audioCacheService.setState(trackId, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setState(trackId, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service, only the downloaded-flag pass runs, because the playback
                // states depend on the player.
                for (int position = 0, count = this.podcast.playlist.size(); position < count && !this.isCancelled(); position++) {
                    final AudioItem track = this.podcast.playlist.getItem(position);

                    if (track != null) {
                        final String trackId = track.getId();

                        if (this.podcast.audioCacheService.isCached(trackId)) {
                            final CacheItem cachedItem = this.podcast.audioCacheService.getCacheItem(trackId);

                            if (cachedItem.isDownloaded() && !(lowStorage && this.podcast.isDownloaded(trackId))) {
                                this.podcast.audioCacheService.putBoolean(trackId, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            if (this.podcast.playlist != null) {
                final AudioCacheService cache = this.podcast.audioCacheService;
            }
        }

        // Returned boxed so that onPostExecute can cast the Object result back to Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final Boolean changed = (Boolean) result;

        // The adapter is refreshed only when the task was not cancelled and something changed. A
        // null adapter is skipped.
        if (!this.isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    final Podcast3907 podcast;
}
