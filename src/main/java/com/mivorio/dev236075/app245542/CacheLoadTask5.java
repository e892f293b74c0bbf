/*
 * Checks the cache service's records against the podcast's playlist on a background thread, and
 * refreshes the list adapter on the UI thread when any record changed. For each playlist item that
 * has a cache entry, it clears the downloaded flag when the file can't be confirmed. When an audio
 * service exists, it also starts queued non-stream downloads if storage is writable, stops stale
 * PLAYING or STREAMING statuses, and sets the current item's status from the player state. The
 * loop checks isCancelled on each pass, and onPostExecute skips the refresh after cancellation.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheLoadTask5 extends AsyncTask<Object, Void, Boolean> {
	private final Podcast3894 podcast;
	
	public CacheLoadTask5(final Podcast3894 podcast) {
	   super();
	   this.podcast = podcast;
	}

	@Override
	protected Boolean doInBackground(final Object... params) {
		boolean changed = false;

		// With no playlist or no cache service, the task returns false and the adapter is left
		// alone.
		if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
			// Nothing to refresh without a playlist and the cache service
		} else {
		   final boolean checkFile = StorageChecker.isReadable();
	      final boolean canWrite = StorageChecker.isWritable();

		   if (this.podcast.audioService != null) {
		      // When the podcast's playlist is not the one in the service, current is
		      // AudioItem.empty(), so no item counts as active.
		      final boolean isCurrent = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
   			final AudioItem current = isCurrent ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
   			final int count = this.podcast.playlist.size();

   			for (int index = 0; index < count && !isCancelled(); index++) {
   				final AudioItem item = this.podcast.playlist.getItem(index);
   				if (item == null) continue;
   				final String key = item.getUrl();
   				final boolean active = item.isSame(current);
   				if (podcast.audioCacheService.contains(key)) {
   					final CacheItem cache = podcast.audioCacheService.getItem(key);
   					// A downloaded record survives only if storage is readable and the file is
   					// found, so unreadable storage resets every downloaded flag.
   					if (cache.isDownloaded() && !(checkFile && podcast.isDownloaded(key))) {
   						podcast.audioCacheService.setDownloaded(key, false);
   						changed = true;
   					}

   					final CacheStatus status = cache.getStatus();
   					if (canWrite && status == CacheStatus.QUEUED) {
   						if (item.hasMedia() && !item.getMedia().isStream()) podcast.audioCacheService.download(item.getUrl(), false, false);
   					} else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!isCurrent || !active)) {
   						podcast.audioCacheService.setStatus(key, CacheStatus.STOPPED);
   						changed = true;
   					}
   				}
   				// This runs even for items with no cache entry, and the status is left alone when
   				// the service is neither playing nor paused.
   				if (isCurrent && active) {
   					if (this.podcast.audioService.isPlaying()) {
   						if (this.podcast.audioService.isStreaming()) {
   							podcast.audioCacheService.setStatus(key, CacheStatus.STREAMING);
   							changed = true;
   						} else {
   							podcast.audioCacheService.setStatus(key, CacheStatus.PLAYING);
   							changed = true;
   						}
   					} else if (this.podcast.audioService.isPaused()) {
   						podcast.audioCacheService.setStatus(key, CacheStatus.PAUSED);
   						changed = true;
   					}
   				}
   			}
		   } else {
   			final int count = this.podcast.playlist.size();

   			for (int index = 0; index < count && !isCancelled(); index++) {
   				final AudioItem item = this.podcast.playlist.getItem(index);
   				if (item == null) continue;
   				final String key = item.getUrl();
   				if (podcast.audioCacheService.contains(key)) {
   					final CacheItem cache = podcast.audioCacheService.getItem(key);
   					if (cache.isDownloaded() && !(checkFile && podcast.isDownloaded(key))) {
   						podcast.audioCacheService.setDownloaded(key, false);
   						changed = true;
   					}
   				}
   			}

		   }
		}
		return new Boolean(changed);
	}
	
	@Override
	protected void onCancelled(){}

	@Override
	protected void onPostExecute(final Boolean result) {
	   final Boolean changed = result;
		if (!isCancelled() && changed) {
	      final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
	      if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
