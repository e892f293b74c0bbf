/*
 * Background task that walks the podcast screen's playlist and brings each cached entry's stored
 * state in line with storage and the audio player. Kept entries get putBoolean(key, false) when
 * storage is not mounted or Podcast3895.access$3100 returns false. Queued entries are downloaded
 * when downloading is allowed. Play states for the player's current item are taken from the audio
 * service. doInBackground returns whether anything changed, and onPostExecute refreshes the list
 * adapter only in that case. Both loops check isCancelled before each item, so a cancel ends the
 * walk early.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask {
	final Podcast3895 podcast;

	public CacheRefreshTask9(final Podcast3895 obj) {
		podcast = obj;
	}

	@Override
	protected final Object doInBackground(final Object[] arrayOfParams) {
		boolean cacheUpdated = false;
		// Without a playlist or a bound cache service there is nothing to reconcile, so the task
		// reports no change.
		if (podcast.playlist == null || podcast.audioCacheService == null) {
			return new Boolean(false);
		}
		// Storage state is read once and reused for every item in the loop.
		final boolean isMounted = StorageChecker.isMounted();
		final boolean isDownloadAllowed = StorageChecker.isDownloadAllowed();
		if (podcast.audioService != null) {
			final boolean isCurrentPlaylist = podcast.playlist.matches(podcast.audioService.getPlaylist());
			// The service's current item is only used when the service is on this same playlist.
			final AudioItem currentTrack = isCurrentPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
			final int size = podcast.playlist.size();
			for (int i = 0; i < size; i++) {
				if (isCancelled()) {
					break;
				}
				final AudioItem item = podcast.playlist.getItem(i);
				if (item != null) {
					final String key = item.getKey();
					final boolean isCurrentItem = item.isSameItem(currentTrack);
					if (podcast.audioCacheService.isCached(key)) {
						final CacheItem cache = podcast.audioCacheService.getCacheItem(key);
						if (cache.isKeep()) {
							if (!isMounted || !Podcast3895.access$3100(podcast, key)) {
								podcast.audioCacheService.putBoolean(key, false);
								cacheUpdated = true;
							}
						}
						final CacheStatus status = cache.getStatus();
						// A queued entry is downloaded only when downloads are allowed and the
						// item is downloadable but has no valid source. A PLAYING or STREAMING
						// entry is reset to STOPPED unless it is the service's current item on
						// this playlist.
						if (isDownloadAllowed && status == CacheStatus.QUEUED) {
							if (item.isDownloadable()
									&& !item.getSource().isValid()) {
								podcast.audioCacheService.download(item.getKey(), false, false);
							}
						} else if (status == CacheStatus.PLAYING
								|| status == CacheStatus.STREAMING) {
							if (!isCurrentPlaylist || !isCurrentItem) {
								podcast.audioCacheService.setState(key, CacheStatus.STOPPED);
								cacheUpdated = true;
							}
						}
					}
					// The current item's state is then set from the live service: STREAMING or
					// PLAYING while playing, and PAUSED when paused. This runs whether or not the
					// key was cached.
					if (isCurrentPlaylist && isCurrentItem) {
						if (podcast.audioService.isPlaying()) {
							if (podcast.audioService.isStreaming()) {
								podcast.audioCacheService.setState(key, CacheStatus.STREAMING);
								cacheUpdated = true;
							} else {
								podcast.audioCacheService.setState(key, CacheStatus.PLAYING);
								cacheUpdated = true;
							}
						} else if (podcast.audioService.isPaused()) {
							podcast.audioCacheService.setState(key, CacheStatus.PAUSED);
							cacheUpdated = true;
						}
					}
				}
			}
		} else {
			// With no audio service bound, only the keep-flag check runs and no play states are
			// touched.
			final int size2 = podcast.playlist.size();
			for (int i = 0; i < size2; i++) {
				if (isCancelled()) {
					break;
				}
				final AudioItem item = podcast.playlist.getItem(i);
				if (item != null) {
					final String key = item.getKey();
					if (podcast.audioCacheService.isCached(key)
							&& podcast.audioCacheService.getCacheItem(key).isKeep()) {
						if (!isMounted || !Podcast3895.access$3100(podcast, key)) {
							podcast.audioCacheService.putBoolean(key, false);
							cacheUpdated = true;
						}
					}
				}
			}
		}
		return new Boolean(cacheUpdated);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean updateCache = (Boolean) result;
		// notifyDataSetChanged runs only after a run that was not cancelled and changed something;
		// onPostExecute runs on the UI thread, which the adapter call needs.
		if (!isCancelled() && updateCache) {
			final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
