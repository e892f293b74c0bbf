/*
 * Reconciles each playlist item's cache record with storage and the audio service in the
 * background, then refreshes the list on the main thread if anything changed. doInBackground
 * clears the downloaded flag for files that are gone, or for all downloaded items when the SD card
 * is unavailable. With an audio service bound, it also starts queued downloads when Wi-Fi is
 * available and rewrites playing, streaming and paused states so that only the service's current
 * item holds them. onPostExecute uses the returned flag to decide whether to call
 * notifyDataSetChanged.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Podcast3925CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

	final Podcast3925 podcast;
	
	public Podcast3925CacheSyncTask(Podcast3925 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	protected final Boolean doInBackground(final Void... params) {
		//Synchronize item cache status
		boolean changed = false;
		// With no playlist or no cache service there is nothing to reconcile, and the task reports
		// no change.
		if ((null != this.podcast.playlist) && (null != this.podcast.audioCacheService)) {
			// Storage and Wi-Fi are read once before the loop, so every item is judged against the
			// same snapshot.
			boolean sdAvailable = StorageChecker.isSdCardAvailable();
			boolean wifiAvailable = StorageChecker.isWifiAvailable();
			if (null != this.podcast.audioService) {
				boolean samePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
				// When the service holds another playlist, an empty item is used so that no entry
				// here matches as current.
				AudioItem currentItem = (samePlaylist) ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
				
				int count = this.podcast.playlist.size();
				// Cancellation is checked on every item so the loop stops early; changes already
				// written to the cache stay.
				for (int index = 0; (index < count) && !isCancelled(); ++index) {
					AudioItem item = this.podcast.playlist.getItem(index);
					if (null != item) {
						String key = item.getCacheKey();
						boolean sameItem = item.isSameAs(currentItem);
						
						if (this.podcast.audioCacheService.isCached(key)) {
							CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(key);
							if (cacheItem.isDownloaded()) {
								if (!sdAvailable || !Podcast3925.isFileCached(this.podcast, key)) {
									changed = true;
									this.podcast.audioCacheService.putBoolean(key, false);
								}
							}
							CacheStatus status = cacheItem.getStatus();
							if (wifiAvailable && (CacheStatus.QUEUED == status)) {
								//Download enabled for item and item is not local
								if (item.isDownloadAllowed() && (!item.getSource().isLocal())) {
									this.podcast.audioCacheService.download(item.getCacheKey(), false, false);
								}
							} else if ((CacheStatus.PLAYING == status) || (CacheStatus.STREAMING == status)) {
								// A playing or streaming mark is stale unless this is the
								// service's current item on this playlist, so it becomes STOPPED.
								if (!samePlaylist || !sameItem) {
									changed = true;
									this.podcast.audioCacheService.setState(key, CacheStatus.STOPPED);
								}
							}
						}
						// The current item's state is set from the service even without a cache
						// entry, and each set counts as a change, so while playing every run
						// triggers a refresh.
						if (samePlaylist && sameItem) {
							if (this.podcast.audioService.isPlaying()) {
								if (this.podcast.audioService.isStreaming()) {
									changed = true;
									this.podcast.audioCacheService.setState(key, CacheStatus.STREAMING);
								} else {
									changed = true;
									this.podcast.audioCacheService.setState(key, CacheStatus.PLAYING);
								}
							} else if (this.podcast.audioService.isPaused()) {
								changed = true;
								this.podcast.audioCacheService.setState(key, CacheStatus.PAUSED);
							}
						}
					}
				}
			} else {
				// Without a bound audio service only the downloaded flags are checked; playback
				// states are left as they are.
				int count = this.podcast.playlist.size();
				for (int index = 0; (index < count) && !isCancelled(); ++index) {
					AudioItem item = this.podcast.playlist.getItem(index);
					if (null != item) {
						String key = item.getCacheKey();
						if (this.podcast.audioCacheService.isCached(key)) {
							CacheItem cacheItem = this.podcast.audioCacheService.getCacheItem(key);
							if (cacheItem.isDownloaded()) {
								if (!sdAvailable || !Podcast3925.isFileCached(this.podcast, key)) {
									changed = true;
									this.podcast.audioCacheService.putBoolean(key, false);
								}
							}
						}
					}
				}
			}
		}
		return Boolean.valueOf(changed);
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(final Boolean result) {
		// A cancelled task skips the refresh, and the adapter is only looked up when a change was
		// reported.
		if (!isCancelled() && result.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
