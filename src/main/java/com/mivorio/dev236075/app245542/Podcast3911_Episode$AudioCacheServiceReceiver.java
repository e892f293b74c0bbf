/*
 * Keeps the episode screen in step with cache broadcasts, and acts only when a broadcast concerns
 * the track the screen currently shows. Most branches compare the FROM_URI extra with
 * getCurrentFileUrl. They then adjust the activity's status text, the download progress bar, the
 * options menu and the state stored for that URI in the cache service. When a finished or already
 * cached download carries the autoplay flag, this receiver also builds a PLAY intent and passes it
 * to startAudioService, so playback starts without another tap.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3911_Episode$AudioCacheServiceReceiver extends
		BroadcastReceiver
{
	/**
	 * Every branch reads and changes this activity's package-private fields and methods; the
	 * constructor sets it once.
	 */
	final Podcast3911_Episode activity;
	
	public Podcast3911_Episode$AudioCacheServiceReceiver(Podcast3911_Episode activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		// LOADED is matched by file name rather than URI, so it reacts only to the cache file that
		// the activity saves under this name in onStop.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
		{
			final String filename =
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if (filename != null && filename.equals("Podcast3911_cache.dat"))
			{
				activity.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			final String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// The length check matters because getCurrentFileUrl returns an empty string when no
			// item is shown; without it, an empty extra would match that empty string.
			if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentFileUrl()))
			{
				activity.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			final String uri =
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// DOWNLOADED and ALREADY_IN_CACHE share this branch, so a file that needed no download
			// still hides the bar and can autoplay.
			if (uri != null && uri.length() > 0
					&& uri.equals(activity.getCurrentFileUrl()))
			{
				// Hide download progress
				if (activity.downloadProgress == null)
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				if (activity.downloadProgress != null)
					activity.downloadProgress.setVisibility(View.GONE);

				activity.updateMenuItems();

				// A missing AUTOPLAY extra reads as false, which leads to the DOWNLOADED status
				// path.
				Boolean autoplay =
						intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY",
								false);
				if (autoplay)
				{
					Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY",
							null, activity.getApplicationContext(),
							AudioService.class);
					activity.setStatusText(CacheStatus.PLAYING);
					if (uri != null && activity.cacheService != null
							&& activity.playlist != null)
					{
						// A value of -1 stands for "no audio service". In that case setState
						// records the state alone; otherwise setStateAt also stores the playback
						// position, e.g. a position of 42000 gives setStateAt(uri, 42000,
						// PLAYING).
						final int currentPosition =
								(activity.audioService != null ? activity.audioService
										.getPosition()
										: -1);
						if (currentPosition != -1)
							activity.cacheService.setStateAt(uri,
									currentPosition, CacheStatus.PLAYING);
						else
							activity.cacheService.setState(uri,
									CacheStatus.PLAYING);
					}
					// These are the same track index and player type 2 that startPlayback sends;
					// AudioServiceReceiver only reacts to state changes with player type 2.
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
							activity.currentTrackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
							2);
					activity.startAudioService(playIntent);
				}
				else
				{
					activity.setStatusText(CacheStatus.DOWNLOADED);
					if (uri != null && activity.cacheService != null
							&& activity.playlist != null)
					{
						final int currentPosition =
								(activity.audioService != null ? activity.audioService
										.getPosition()
										: -1);
						if (currentPosition != -1)
							activity.cacheService.setStateAt(uri,
									currentPosition, CacheStatus.DOWNLOADED);
						else
							activity.cacheService.setState(uri,
									CacheStatus.DOWNLOADED);
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
		{
			final String uri =
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(activity.getCurrentFileUrl()))
			{
				activity.setStatusMessage(context
						.getString(R.string.status_deleted));
				
				// Posts a CacheStateRefreshRunnable2 built from this receiver to run 4500 ms
				// later, after the deleted message and toast have shown.
				if (activity.handler != null)
					activity.handler.postDelayed(new CacheStateRefreshRunnable2(this), 4500);
				
				Toast.makeText(activity,
						context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
		{
			final String uri =
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(activity.getCurrentFileUrl()))
			{
				activity.setStatusText(CacheStatus.CANCELLED);
				activity.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
		{
			final String uri =
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(activity.getCurrentFileUrl()))
			{
				final String message =
						intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic ERROR label.
				if (message != null && message.length() > 0)
				{
					activity.setStatusMessage(context
							.getString(R.string.error_message, message));
				}
				else
					activity.setStatusText(CacheStatus.ERROR);
				activity.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// STATUS_CHANGE carries its URI in the FILE extra, not in FROM_URI.
			final String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (uri != null && uri.length() > 0
					&& uri.equals(activity.getCurrentFileUrl()))
			{
				final String statusString =
						intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (statusString != null)
				{
					// The STATUS string must exactly match the name of a CacheStatus constant, as
					// Enum.valueOf requires.
					final CacheStatus status =
							CacheStatus.valueOf(statusString);
					activity.setStatusText(status);
					activity.updateMenuItems();
				}
			}
		}
	}
}
