/*
 * Background task that brings the cache service's per-URL records in line with the podcast
 * playlist and the player. doInBackground walks each item: it clears the in-use flag on records
 * whose files are unavailable, starts downloads for queued items, and sets the playing, streaming,
 * paused or stopped state to match the player. It returns whether any record changed.
 * onPostExecute then refreshes the list adapter unless the task was cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheRefreshTask extends AsyncTask<Object, Void, Object> {
	final Podcast3928 podcast;

	public PodcastCacheRefreshTask(Podcast3928 podcast) {
		this.podcast = podcast;
	}

	// Brings the cache states of the playlist items in line with the player; returns whether anything changed
	@Override
	protected final Object doInBackground(Object... params) {
		boolean changed;
		// With no playlist or no cache service there is nothing to compare, so the result is
		// false.
		if (this.podcast.playlist != null && this.podcast.audioCacheService != null) {
			// Storage is checked once before the loop, so every item is judged against the same
			// readings.
			boolean mounted = StorageChecker.isMounted();
			boolean canDownload = StorageChecker.canDownload();
			if (this.podcast.audioService != null) {
				boolean samePlaylist = this.podcast.playlist.isSame(this.podcast.audioService.getPlaylist());
				// When the player holds another playlist, AudioItem.empty() stands in as the
				// current item; the later checks also require samePlaylist.
				AudioItem currentItem = samePlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
				int count = this.podcast.playlist.size();
				changed = false;
				// isCancelled is tested on each step so a cancelled task stops early; changes
				// already made are kept.
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					AudioItem item = this.podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUrl();
						boolean isCurrent = item.matches(currentItem);
						if (this.podcast.audioCacheService.contains(url)) {
							CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
							// An in-use record is cleared when storage is unmounted or the file is
							// not cached; with mounted false it is cleared whatever the file.
							if (cacheItem.isInUse() && !(mounted && this.podcast.isCachedFile(url))) {
								this.podcast.audioCacheService.putBoolean(url, false);
								changed = true;
							}

							CacheStatus status = cacheItem.getStatus();
							// Queued items download only when canDownload holds, the item can be
							// cached and its enclosure is not local.
							if (canDownload && status == CacheStatus.QUEUED) {
								if (item.canCache() && !item.getEnclosure().isLocal()) {
									this.podcast.audioCacheService.download(item.getUrl(), false, false);
								}
							} else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
								// A PLAYING or STREAMING record on an item the player is not on is
								// reset to STOPPED.
								this.podcast.audioCacheService.setState(url, CacheStatus.STOPPED);
								changed = true;
							}
						}

						// Runs after the cache checks, so the player's live state overrides
						// anything set above for the current item.
						if (samePlaylist && isCurrent) {
							if (this.podcast.audioService.isPlaying()) {
								if (this.podcast.audioService.isStreaming()) {
									this.podcast.audioCacheService.setState(url, CacheStatus.STREAMING);
									changed = true;
								} else {
									this.podcast.audioCacheService.setState(url, CacheStatus.PLAYING);
									changed = true;
								}
							} else if (this.podcast.audioService.isPaused()) {
								this.podcast.audioCacheService.setState(url, CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a player, only the in-use flags are checked.
				int count = this.podcast.playlist.size();
				changed = false;
				for (int i = 0; i < count && !this.isCancelled(); i++) {
					AudioItem item = this.podcast.playlist.getItem(i);
					if (item != null) {
						String url = item.getUrl();
						if (this.podcast.audioCacheService.contains(url) && this.podcast.audioCacheService.getItem(url).isInUse() && !(mounted && this.podcast.isCachedFile(url))) {
							this.podcast.audioCacheService.putBoolean(url, false);
							changed = true;
						}
					}
				}
			}
		} else {
			changed = false;
		}

		return changed;
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// Unboxing is safe here because doInBackground returns a boolean value on every path.
		if (!this.isCancelled() && changed) {
			BaseAdapter listAdapter = (BaseAdapter) this.podcast.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
