/*
 * Turns broadcasts from the audio cache into updates on the episode screen passed to the
 * constructor. Each branch matches one or two action strings. The load notice is checked against
 * the cache file name; every other branch acts only when the URI carried in the broadcast equals
 * the screen's current URI, so news about other episodes is dropped. Most branches refresh the
 * download menu items after changing the status text. A finished or already-cached download either
 * starts the audio service for the shown track or marks the item downloaded.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3926_Episode$AudioCacheServiceReceiver
extends BroadcastReceiver
{
	/* package */ final Podcast3926_Episode episode;
	
	public Podcast3926_Episode$AudioCacheServiceReceiver(final Podcast3926_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		// A load notice names a file, not an episode, so it matters only when it is the cache file
		// the screen saves in onStop.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
		{
			final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if (filename != null && filename.equals("Podcast3926_cache.dat"))
			{
				this.episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// The empty check matters because getCurrentUri returns "" when no track is shown, and
			// an empty FROM_URI would otherwise match it.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri()))
			{
				this.episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri()))
			{
				// The bar is hidden before the menu refresh, so a finished download no longer
				// shows progress once the delete item appears.
				this.episode.hideDownloadProgress();
				this.episode.updateDownloadMenuItems();
					
				// A missing extra reads as false, so a download started without the flag only
				// marks the item downloaded.
				final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);

				// Start playback if autoplay was requested
				if (autoPlay)
				{
					// Player type 2 is the type the screen binds with, so the audio receiver
					// treats the resulting state changes as this screen's; startAudioService also
					// binds when not yet bound.
					final Intent playService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
	    			this.episode.showStatus(CacheStatus.PLAYING);
					// Records PLAYING at the current playback position when the audio service
					// reports one, otherwise without a position.
					this.episode.updateCacheState(fromUri, CacheStatus.PLAYING);
	    			playService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.episode.currentTrack);
	    			playService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
	    			this.episode.startAudioService(playService);
				}
				else
				{
	    			this.episode.showStatus(CacheStatus.DOWNLOADED);
	    			this.episode.updateCacheState(fromUri, CacheStatus.DOWNLOADED);
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
		{
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri()))
			{
				// The deleted message stays up for 4500 ms before the posted CacheStateRunnable
				// runs.
				this.episode.setStatusMessage(context.getString(R.string.status_deleted));
				
				if (this.episode.handler != null)
				{
					this.episode.handler.postDelayed(new CacheStateRunnable(this), 4500L);
				}						
				
				Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
		{
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri()))
			{
				this.episode.showStatus(CacheStatus.CANCELLED);
				
				// Refresh the download menu items
				this.episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
		{
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri()))
			{
				// A non-empty message is wrapped in the error_message format; without one the
				// generic ERROR status text is shown instead.
				final String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0)
				{
					this.episode.setStatusMessage(context.getString(R.string.error_message, message));
				}
				else
				{
					this.episode.showStatus(CacheStatus.ERROR);
				}
				this.episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// This action carries its URI in the FILE extra rather than FROM_URI, but it is
			// matched against the current URI the same way.
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri()))
			{
				final String status = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (status != null)
				{
					CacheStatus cacheStatus = null;
					try
					{
						// valueOf throws for any name that is not a CacheStatus constant; the
						// exception is swallowed and cacheStatus stays null, so an unknown status
						// changes nothing on screen.
						cacheStatus = CacheStatus.valueOf(status);
					}
					catch (IllegalArgumentException e)
					{
					}
					if (cacheStatus != null)
					{
						this.episode.showStatus(cacheStatus);
						this.episode.updateDownloadMenuItems();
					}
				}
			}
		}
	}

}
