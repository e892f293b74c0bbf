/*
 * Refreshes the episode screen's status text and menu from the playback and cache services. A
 * playing or paused player takes priority; otherwise the cache service's state for the current URI
 * is shown.
 */
package com.mivorio.dev236075.app245542;

final class CacheReceiverRunnable 
	implements Runnable
{
	final Podcast3908_Episode$AudioCacheServiceReceiver receiver;

	CacheReceiverRunnable(Podcast3908_Episode$AudioCacheServiceReceiver cacheReceiver)
	{
		super();
		receiver = cacheReceiver;
	}

	@Override
	public final void run()
	{
		if(receiver.episode.audioService != null)
		{
			if(receiver.episode.audioService.isPlaying())
			{
				// Player is playing, update play icon
				receiver.episode.setStatusText(CacheStatus.PLAYING);
			} else
			if(receiver.episode.audioService.isPaused())
			{
				// Player is paused, update icon
				receiver.episode.setStatusText(CacheStatus.PAUSED);
			} else
			if(receiver.episode.audioCacheService != null)
			{
				// Reached when a player is bound but neither playing nor paused, so the cache
				// entry's own state is shown, the same as with no player bound.
				receiver.episode.setStatusText(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentUri()));
			}
		} else
		if(receiver.episode.audioCacheService != null)
		{
			receiver.episode.setStatusText(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentUri()));
		}
		// Runs even when neither service is bound, so menu visibility is refreshed on every call.
		receiver.episode.updateMenuVisibility();
	}
}
