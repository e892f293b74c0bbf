/*
 * Reconciles the podcast playlist's cache records with storage and with the player on a background
 * thread, then refreshes the list if anything changed. doInBackground walks each playlist item and
 * clears the cached flag when storage is not ready or the file is gone. When the audio service is
 * bound, it also calls download again for queued items under limited storage, and rewrites
 * PLAYING, STREAMING and PAUSED states to match the service's current item. The Boolean it returns
 * is what onPostExecute uses to decide whether to call notifyDataSetChanged.
 */
package com.mivorio.dev236075.app245542;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask
{
	final Podcast3930 podcast;
	
	public CacheRefreshTask4(final Podcast3930 podcast)
	{
		this.podcast = podcast;
	}
	
	/**
	 * Returns true if any record was rewritten; both loops also check isCancelled, so a cancelled
	 * task returns whatever was found so far.
	 */
	protected final Object doInBackground(Object[] arg1)
	{
		boolean changed = false;
		// With no playlist or no cache service bound, nothing is checked and false is returned.
		if ((this.podcast.playlist != null) && (this.podcast.cacheService != null))
		{
			// Storage readiness and limits are read once, then applied to every item in the pass.
			boolean isStorageReady = StorageChecker.isStorageReady();
			boolean isStorageLimited = StorageChecker.isStorageLimited();
			if (this.podcast.audioService != null)
			{
				// Only when the service plays this same playlist is its current item used;
				// otherwise AudioItem.empty() is what each entry is compared with.
				boolean isPlaylistOnAudioService = this.podcast.playlist.isSameAs(this.podcast.audioService.getPlaylist());
				AudioItem currentItem;
				if (isPlaylistOnAudioService) {
					currentItem = this.podcast.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				int playlistSize = this.podcast.playlist.size();
				for (int i = 0; (i < playlistSize) && (!isCancelled()); i++)
				{
					AudioItem playlistItem = this.podcast.playlist.getItem(i);
					if (playlistItem != null)
					{
						String playlistItemUrl = playlistItem.getUrl();
						boolean isCurrentUrl = playlistItem.isSameItem(currentItem);
						if (this.podcast.cacheService.contains(playlistItemUrl))
						{
							CacheItem localCacheItem2 = this.podcast.cacheService.getItem(playlistItemUrl);
							// A record marked cached is reset to not cached when storage is
							// unavailable or the file is missing; by short-circuit,
							// isCachedFilePresent is only called when storage is ready.
							if ((localCacheItem2.isCached()) && ((!isStorageReady) || (!this.podcast.isCachedFilePresent(playlistItemUrl))))
							{
								this.podcast.cacheService.putBoolean(playlistItemUrl, false);
								changed = true;
							}
							CacheStatus localCacheStatus = localCacheItem2.getStatus();
							// Under limited storage, a QUEUED item that is cacheable and whose
							// enclosure is not local gets download called again; other QUEUED
							// items are left as they are.
							if ((isStorageLimited) && (localCacheStatus == CacheStatus.QUEUED))
							{
								if ((playlistItem.isCacheable()) && (!playlistItem.getEnclosure().isLocal()))
								{
									this.podcast.cacheService.download(playlistItem.getUrl(), false, false);
								}
							}
							else if (((localCacheStatus == CacheStatus.PLAYING) || (localCacheStatus == CacheStatus.STREAMING)) && ((!isPlaylistOnAudioService) || (!isCurrentUrl)))
							{
								// Reached when an item is recorded as PLAYING or STREAMING but is
								// not the current item of this playlist on the service, for
								// example a track the player has already moved past.
								this.podcast.cacheService.setState(playlistItemUrl, CacheStatus.STOPPED);
								changed = true;
							}
						}
						// The current item's state is then taken from the live player, whether or
						// not the cache service already had a record for its URL; a player that is
						// neither playing nor paused leaves the record alone.
						if ((isPlaylistOnAudioService) && (isCurrentUrl)) {
							if (this.podcast.audioService.isPlaying())
							{
								if (this.podcast.audioService.isStreaming())
								{
									this.podcast.cacheService.setState(playlistItemUrl, CacheStatus.STREAMING);
									changed = true;
								}
								else
								{
									this.podcast.cacheService.setState(playlistItemUrl, CacheStatus.PLAYING);
									changed = true;
								}
							}
							else if (this.podcast.audioService.isPaused())
							{
								this.podcast.cacheService.setState(playlistItemUrl, CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				// Without the audio service only the missing-file check runs, and playback states
				// stay as recorded.
				int playlistSize = this.podcast.playlist.size();
				for (int i = 0; (i < playlistSize) && (!isCancelled()); i++)
				{
					AudioItem playlistItem = this.podcast.playlist.getItem(i);
					if (playlistItem != null)
					{
						String playlistItemUrl = playlistItem.getUrl();
						if ((this.podcast.cacheService.contains(playlistItemUrl)) && (this.podcast.cacheService.getItem(playlistItemUrl).isCached()) && ((!isStorageReady) || (!this.podcast.isCachedFilePresent(playlistItemUrl))))
						{
							this.podcast.cacheService.putBoolean(playlistItemUrl, false);
							changed = true;
						}
					}
				}
			}
		}
		return Boolean.valueOf(changed);
	}
	
	protected final void onCancelled() {}
	
	protected final void onPostExecute(Object paramObject)
	{
		boolean changed = ((Boolean)paramObject).booleanValue();
		// The list is refreshed only when the task was not cancelled and at least one record
		// changed.
		if ((!isCancelled()) && (changed))
		{
			BaseAdapter localBaseAdapter = (BaseAdapter)this.podcast.getListAdapter();
			// getListAdapter may return null, in which case nothing is notified.
			if (localBaseAdapter != null) {
				localBaseAdapter.notifyDataSetChanged();
			}
		}
	}
}
