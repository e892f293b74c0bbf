/*
 * Background pass that reconciles each playlist item's cache record with storage and with what the
 * audio service is doing, then tells the list adapter to redraw if any record changed. With an
 * audio service, completed downloads whose files are gone are marked uncached, queued items may
 * start downloading, and play states are moved onto the item the player is on. Without one, only
 * the storage check runs. Nothing runs unless both a playlist and a cache service exist.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheStatusTask extends AsyncTask<Object, Object, Object> {
	final Podcast3932	podcast;
	
	public CacheStatusTask(final Podcast3932 inPodcast) {
		podcast = inPodcast;
	}

	@Override
	protected Object doInBackground(Object... params) {
		boolean changed = false;
		
		if ((podcast.playlist != null) && (podcast.audioCacheService != null)) {
			final boolean storageMounted = StorageChecker.isMounted();
			final boolean storageWritable = StorageChecker.isWritable();
			if (podcast.audioService != null) {
				final boolean samePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				// When the service is on another playlist, currentItem is an empty item rather
				// than null, so isSameAs below always has an object to compare against.
				final AudioItem currentItem = samePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				
				final int queueSize = podcast.playlist.size();
				// isCancelled is checked before each item, so a cancel stops the pass between
				// items; null items are skipped.
				for (int i = 0; (i < queueSize) && !isCancelled(); i++) {
					final AudioItem item = podcast.playlist.getItem(i);
					if (item == null)
						continue;

					final String trackName = item.getKey();
					final boolean resultMatchesCurrent = item.isSameAs(currentItem);
					
					final boolean wasCached = podcast.audioCacheService.isCached(trackName);
					if (wasCached) {
						final CacheItem cacheItem = podcast.audioCacheService.getCacheItem(trackName);
						// A completed download is marked uncached when storage is not mounted or
						// its file is no longer available.
						if (cacheItem.isCompleted() && (!storageMounted || !podcast.isCachedFileAvailable(trackName))) {
							podcast.audioCacheService.putBoolean(trackName, false);
							changed = true;
						}
						
						final CacheStatus status = cacheItem.getStatus();
						// Queued items start downloading only when storage is writable, the item
						// is downloadable and its source is not online.
						if (storageWritable && (status == CacheStatus.QUEUED)) {
							if (item.isDownloadable() && !item.getSource().isOnline()) {
								podcast.audioCacheService.download(item.getKey(), false, false);
							}
						} else if ((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING)) {
							// A PLAYING or STREAMING record is reset to STOPPED unless it is the
							// item the service is on in this same playlist.
							if (!samePlaylist || !resultMatchesCurrent) {
								podcast.audioCacheService.setState(trackName, CacheStatus.STOPPED);
								changed = true;
							}
						}
					}
					
					// The current item's state is then set from the player: playing and streaming
					// gives STREAMING, playing otherwise gives PLAYING, paused gives PAUSED; any
					// other player state leaves the record as is.
					if (samePlaylist && resultMatchesCurrent) {
						if (podcast.audioService.isPlaying()) {
							if (podcast.audioService.isStreaming()) {
								podcast.audioCacheService.setState(trackName, CacheStatus.STREAMING);
								changed = true;
							} else {
								podcast.audioCacheService.setState(trackName, CacheStatus.PLAYING);
								changed = true;
							}
						} else if (podcast.audioService.isPaused()) {
							podcast.audioCacheService.setState(trackName, CacheStatus.PAUSED);
							changed = true;
						}
					}
				}
			} else {
				// Without an audio service only the storage check runs; play states are not
				// touched.
				final int queueSize = podcast.playlist.size();
				for (int i = 0; (i < queueSize) && !isCancelled(); i++) {
					final AudioItem item = podcast.playlist.getItem(i);
					if (item == null)
						continue;

					final String trackName = item.getKey();
					if (podcast.audioCacheService.isCached(trackName)
							&& podcast.audioCacheService.getCacheItem(trackName).isCompleted()
							&& (!storageMounted || !podcast.isCachedFileAvailable(trackName))) {
						podcast.audioCacheService.putBoolean(trackName, false);
						changed = true;
					}
				}
			}
		} else if (podcast.playlist != null) {
			final AudioCacheService cacheService = podcast.audioCacheService;
		}
		
		// The flag is boxed here and unboxed in onPostExecute.
		return new Boolean(changed);
	}
	
	@Override
	protected void onCancelled() {

	}
	
	@Override
	protected void onPostExecute(Object o) {
		final Boolean result = (Boolean)o;
		// No redraw happens if the task was cancelled or nothing changed; the adapter is assumed
		// to be a BaseAdapter.
		if (!isCancelled() && result.booleanValue()) {
			final ListAdapter listAdapter = podcast.getListAdapter();
			if (listAdapter != null) {
				((BaseAdapter)listAdapter).notifyDataSetChanged();
			}
		}
	}
}
