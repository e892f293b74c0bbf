/*
 * Mirrors audio-cache broadcasts onto the episode screen passed to the constructor. Each branch of
 * onReceive handles one action string. It drops the broadcast unless its URL extra equals the
 * activity's getCurrentUri, then updates the status text, the download progress bar and the
 * download menu items on that activity. When a finished or already-cached download carries the
 * autoplay extra, the branch also starts playback through the activity's startAndBindService.
 * Every piece of state it changes lives on the activity; the receiver keeps only that reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3907_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose fields and methods every branch reads and writes; the receiver holds no state
	 * of its own.
	 */
	final Podcast3907_Episode activity;
	
	public Podcast3907_Episode$AudioCacheServiceReceiver(Podcast3907_Episode context)
	{
		super();
		activity = context;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
		{
			final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// Only a load of the cache file that the activity saves in onStop refreshes the menu
			// items; loads of other files are ignored.
			if (filename != null && filename.equals("Podcast3907_cache.dat"))
			{
				activity.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// A missing or empty URL never matches, and getCurrentUri returns an empty string when
			// no track is shown. A download running for another episode therefore leaves this
			// screen unchanged.
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUri()))
			{
				/* Update the download menu items */
				activity.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUri()))
			{
				// The progress bar is looked up lazily and cached on the activity, because this
				// receiver may run before any other code has found it; a layout without that view
				// just skips the hiding.
				if (activity.downloadProgress == null)
				{
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null)
				{
					activity.downloadProgress.setVisibility(View.GONE);
				}
				
				/* Update the download menu items */
				activity.updateDownloadMenuItems();
				
				// Autoplay defaults to false, so a broadcast without the extra only marks the item
				// as downloaded.
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				if (autoPlay)
				{
					/* Play the newly downloaded audio item and show the "Playing"
					 * item in the status text */
					Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
					// PLAYING is shown before the service is started, so the status changes
					// without waiting for the player's own state broadcast.
					activity.showStatus(CacheStatus.PLAYING);
					
					if (activity.audioCache != null && activity.playlist != null)
					{
						// -1 stands for no bound player; in that case the state is stored by URL
						// alone through setState instead of setStateAt with the player position.
						final int playerPosition = activity.audioService != null ? activity.audioService.getPosition() : -1;
						if (playerPosition != -1)
						{
							activity.audioCache.setStateAt(url, playerPosition, CacheStatus.PLAYING);
						}
						else
						{
							activity.audioCache.setState(url, CacheStatus.PLAYING);
						}
					}
					
					// The displayed track index tells the service which playlist entry to play.
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", activity.currentTrackIndex);
					// Player type 2 is the value the service receiver requires before it applies
					// STATE_CHANGED broadcasts, so the resulting state updates reach this screen.
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					activity.startAndBindService(playIntent);
				}
				else
				{
					activity.showStatus(CacheStatus.DOWNLOADED);
					
					if (activity.audioCache != null && activity.playlist != null)
					{
						final int playerPosition = activity.audioService != null ? activity.audioService.getPosition() : -1;
						if (playerPosition != -1)
						{
							activity.audioCache.setStateAt(url, playerPosition, CacheStatus.DOWNLOADED);
						}
						else
						{
							activity.audioCache.setState(url, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
		{
			String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUri()))
			{
				/* Show the "deleted" status and a toast with the "downloaded file deleted" message */
				activity.setStatusText(context.getString(R.string.status_deleted));
				if (activity.handler != null)
				{
					// After 4500 ms a runnable built from this receiver runs on the activity's
					// handler; the toast below appears at once.
					activity.handler.postDelayed(new EpisodeCacheReceiverRunnable(this), 4500);
				}
				
				Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUri()))
			{
				/* Show the "cancelled" status message */
				activity.showStatus(CacheStatus.CANCELLED);
				
				/* Update the download menu items */
				activity.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
		{
			String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUri()))
			{
				/* Show the "error" status message */
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty message from the sender is formatted into the error string;
				// otherwise showStatus shows the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0)
				{
					activity.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					activity.showStatus(CacheStatus.ERROR);
				}
				
				/* Update the download menu items */
				activity.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// This action names the track in the FILE extra rather than FROM_URI, and carries the
			// status as the name of a CacheStatus constant.
			String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUri()))
			{
				String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (statusString != null)
				{
					// valueOf needs the exact constant name, e.g. "PAUSED" gives
					// CacheStatus.PAUSED; any other text throws IllegalArgumentException out of
					// onReceive.
					CacheStatus status = CacheStatus.valueOf(statusString);
					activity.showStatus(status);
					
					/* Update the download menu items */
					activity.updateDownloadMenuItems();
				}
			}
		}
	}
}
