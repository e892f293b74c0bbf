/*
 * Relays cache-service broadcasts to the owning episode screen, acting only when a broadcast
 * concerns the episode currently shown. Each branch reads a file or URI extra and compares it with
 * episode.getCurrentFile(). On a match it updates the status line, the download progress bar and
 * the options-menu items. A finished download carrying the autoplay flag also starts playback
 * through the audio service. The receiver keeps no state beyond the episode reference, so it lives
 * only between the episode's onStart, which registers it, and onStop, which unregisters it.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3927_Episode$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	/**
	 * The screen whose fields and methods every branch reads and updates.
	 */
	final Podcast3927_Episode episode;

	public Podcast3927_Episode$AudioCacheServiceReceiver(Podcast3927_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
		{
			// Compared with the fixed cache filename that the episode's onStop saves to, so only
			// that cache file refreshes the menu.
			String loadedCache = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if ((loadedCache != null) && (loadedCache.equals("Podcast3927_cache.dat")))
				this.episode.updateMenuItems();
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// The length check matters because getCurrentFile returns "" when no track is loaded;
			// without it an empty extra would match an empty current file.
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile())))
				this.episode.updateMenuItems();
		}
		else if (("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
		{
			// DOWNLOADED and ALREADY_IN_CACHE share this path: hide the bar, refresh the menu,
			// then either autoplay or show a plain downloaded status.
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile())))
			{
				this.episode.hideDownloadProgress();
				this.episode.updateMenuItems();
				// True when the download was requested by this screen's download-and-play action.
				// The play intent then targets episode.currentTrack, and startServiceAndBind
				// starts the service and binds it if it is not yet bound.
				if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false))
				{
					Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
					this.episode.showStatus(CacheStatus.PLAYING);
					// saveCacheState stores the player's position with the state when the audio
					// service is bound, and the state alone when it is not.
					this.episode.saveCacheState(fromUri, CacheStatus.PLAYING);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.episode.currentTrack);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					this.episode.startServiceAndBind(playIntent);
				}
				else
				{
					this.episode.showStatus(CacheStatus.DOWNLOADED);
					this.episode.saveCacheState(fromUri, CacheStatus.DOWNLOADED);
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile())))
			{
				this.episode.setStatusText(context.getString(R.string.status_deleted));
				if (this.episode.handler != null)
					this.episode.handler.postDelayed(new EpisodeStateUpdater(this), 4500L);
				Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile())))
			{
				this.episode.showStatus(CacheStatus.CANCELLED);
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(this.episode.getCurrentFile())))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty message is shown through the error_message format string; otherwise
				// the generic ERROR label is used.
				if ((errorMessage != null) && (errorMessage.length() > 0))
				{
					this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					this.episode.showStatus(CacheStatus.ERROR);
				}
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if ((filename != null) && (filename.length() > 0) && (filename.equals(this.episode.getCurrentFile())))
			{
				String statusName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (statusName != null)
				{
					// CacheStatus.valueOf throws IllegalArgumentException for a name that is not a
					// constant, so the sender must use exact enum names.
					CacheStatus status = CacheStatus.valueOf(statusName);
					this.episode.showStatus(status);
					this.episode.updateMenuItems();
				}
			}
		}
	}
}
