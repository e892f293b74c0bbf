/*
 * Runs on an AsyncTask worker thread for the Podcast3898 screen. It reconciles each playlist
 * item's audio-cache record with whether its file is on mounted media, whether the cache is
 * available, and what the bound audio service is playing. doInBackground collects its result in
 * one flag that most record changes set and returns it boxed. onPostExecute, on the UI thread,
 * notifies the list adapter only when that flag is true and the task was not cancelled. The
 * podcast field is the only shared state and is read from both threads.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the playlist in the background and corrects cache records against storage and player
 * state. The list is redrawn only if some record changed.
 */
final class PlaylistLoadTask extends AsyncTask {

	/**
	 * Stores the screen whose playlist, audioCache, audioService and adapter the task uses; the
	 * task keeps no other state.
	 */
	public PlaylistLoadTask(Podcast3898 p) {
		super();
		podcast = p;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		// The result flag; every setCached and setStatus call below sets it, but the setQueued
		// dequeue does not.
		boolean cacheItemChecked = false;

		int count = 0;
		AudioItem item = null;

		// Without a playlist or cache service, nothing is checked and the result is false.
		if (podcast.playlist != null && podcast.audioCache != null) {
			// Both storage checks are taken once before the loop, so every item in one run sees
			// the same mount and cache state.
			boolean validMedia = StorageChecker.isMediaMounted();
			boolean validCache = StorageChecker.isCacheAvailable();

			if (podcast.audioService != null) {
				AudioItem current = null;
				boolean isCurrent = false;

				// Playback statuses are applied only when this playlist is the one loaded in the
				// player. Otherwise isCurrent is false, and any PLAYING or STREAMING status is
				// treated as stale.
				if (podcast.playlist
						.isSamePlaylist(podcast.audioService.getPlaylist())) {
					isCurrent = true;

					current = podcast.audioService.getCurrentItem();
				} else {
					isCurrent = false;

					current = AudioItem.empty();
				}

				// The size is read once, so items added while the task runs are not visited; a
				// null from getItem is skipped.
				count = podcast.playlist.size();

				// The loop stops early on cancel; records already changed stay changed.
				for (int i = 0; i < count && !isCancelled(); ++i) {
					item = podcast.playlist.getItem(i);

					if (item != null) {
						String itemUri = item.getUri();
						// When the playlists differ this is compared with the empty item, but it
						// is only used together with isCurrent, so then its value has no effect.
						boolean isCurrentItem = item.isSameAs(current);

						if (podcast.audioCache
								.hasItem(itemUri)) {
							CacheItem cacheItem = podcast.audioCache
									.getItem(itemUri);

							// Only records marked cached are checked, and isFileCached is never
							// called while media is unmounted because && stops first.
							if (cacheItem.isCached()) {
								boolean exists = false;

								// A record marked cached is also marked uncached when media is
								// unmounted, since its file cannot be confirmed.
								if (validMedia
										&& podcast.isFileCached(itemUri)) {
									exists = true;
								}

								if (!exists) {
									podcast.audioCache.setCached(itemUri,
											false);

									cacheItemChecked = true;
								}
							}

							CacheStatus status = cacheItem.getStatus();

							// Queued items whose enclosure is invalid are dequeued, but only while
							// the cache is available.
							if (validCache
									&& status == CacheStatus.QUEUED) {
								// Queued items without an enclosure stay queued; the dequeue does
								// not set the result flag, so it alone does not redraw the list.
								if (item.hasEnclosure() && !item.getEnclosure().isValid()) {
									podcast.audioCache.setQueued(
											item.getUri(),
											false, false);
								}
							} else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
									&& (!isCurrent || !isCurrentItem)) {
								// A PLAYING or STREAMING status left on anything other than the
								// player's current item is set to STOPPED.
								podcast.audioCache.setStatus(itemUri,
										CacheStatus.STOPPED);
								cacheItemChecked = true;
							}
						}

						// The current item's status is overwritten from live player state; if the
						// player is neither playing nor paused, the status set above is kept.
						if (isCurrent) {
							if (isCurrentItem) {
								if (podcast.audioService.isPlaying()) {
									if (podcast.audioService.isStreaming()) {
										podcast.audioCache
												.setStatus(itemUri,
														CacheStatus.STREAMING);
										cacheItemChecked = true;
									} else {
										podcast.audioCache
												.setStatus(itemUri,
														CacheStatus.PLAYING);
										cacheItemChecked = true;
									}
								} else if (podcast.audioService.isPaused()) {
									podcast.audioCache
											.setStatus(itemUri,
													CacheStatus.PAUSED);
									cacheItemChecked = true;
								}
							}
						}
					}
				}
			} else {
				// With no player bound, only the cached-file check runs and statuses are left as
				// they are.
				count = podcast.playlist.size();

				// The same cached-file check as the first loop, with the same read-once size and
				// null skipping.
				for (int i = 0; i < count && !isCancelled(); ++i) {
					item = podcast.playlist.getItem(i);

					if (item != null) {
						String itemUri = item.getUri();

						if (podcast.audioCache
								.hasItem(itemUri)) {
							CacheItem cacheItem = podcast.audioCache
									.getItem(itemUri);
							if (cacheItem.isCached()) {
								boolean exists = false;

								if (validMedia
										&& podcast.isFileCached(itemUri)) {
									exists = true;
								}

								if (!exists) {
									podcast.audioCache.setCached(itemUri,
											false);

									cacheItemChecked = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (podcast.playlist != null) {
				AudioCacheService service = podcast.audioCache;
			}
		}

		// Boxed because AsyncTask hands the result on as an Object; onPostExecute unboxes it.
		return new Boolean(cacheItemChecked);
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean needsUpdate = (Boolean) result;

		// A cancelled task never touches the adapter, even if it changed records.
		if (!isCancelled() && needsUpdate) {
			// A null adapter is skipped, so a run that finishes before the list has an adapter
			// redraws nothing.
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
	}

	/**
	 * Final and set once in the constructor, then read from both the worker and the UI thread.
	 */
	final Podcast3898 podcast;
}
