/*
 * Updates one episode screen when the audio cache service sends a broadcast, reading and writing
 * that screen's fields and helpers directly. Each action is matched by its string. Every branch
 * except LOADED first checks that the broadcast's URL extra (FROM_URI, or FILE for status changes)
 * equals the screen's current track URL, so events for other episodes are dropped. A matching
 * event updates the status line, the download progress bar and the download menu items. A finished
 * download that carries the autoplay flag also starts playback of the shown track.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3917_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The screen this receiver updates. It is set once in the constructor, and every branch
	 * dereferences it without a null check.
	 */
	final Podcast3917_Episode episode;

	public Podcast3917_Episode$AudioCacheServiceReceiver(Podcast3917_Episode podcast3917_episode)
	{
		super();
		episode = podcast3917_episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String s = intent.getAction();
		// LOADED is matched by cache file name, not by URL. Only the file name that the screen
		// saves in onStop refreshes the menu items.
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(s))
		{
			String s1 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if(s1 != null && s1.equals("Podcast3917_cache.dat"))
				episode.updateDownloadItems();
			return;
		}
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(s))
		{
			String s2 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// A null or empty URL never matches, so a per-track branch acts only when the current
			// track resolves to a non-empty URL.
			if(s2 != null && s2.length() > 0 && s2.equals(episode.getCurrentFileUrl()))
				episode.updateDownloadItems();
			return;
		}
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(s) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(s))
		{
			String s3 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(s3 != null && s3.length() > 0 && s3.equals(episode.getCurrentFileUrl()))
			{
				// The progress bar is looked up on first use and stored on the screen, where the
				// downloader receiver shares it. The value 8 is View.GONE, so the bar is hidden
				// once the file is complete.
				if(episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if(episode.downloadProgress != null)
				{
					ProgressBar progressbar = episode.downloadProgress;
					byte byte0 = 8;
					progressbar.setVisibility(byte0);
				}
				episode.updateDownloadItems();
				// With AUTOPLAY set, the entry is marked PLAYING and a PLAY intent for the
				// screen's own track index, with player type 2, goes through startAudioService.
				// That call also binds the service if it is not bound yet.
				if(intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false))
				{
					Intent intent1 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.setStatusText(CacheStatus.PLAYING);
					if(s3 != null && episode.cacheService != null && episode.playlist != null)
					{
						// If no audio service is bound, or the bound one reports -1, the state is
						// stored per URL with setState. Otherwise setStateAt also records the
						// reported position.
						int i = -1;
						if(episode.audioService != null)
							i = episode.audioService.getPosition();
						if(i != -1)
							episode.cacheService.setStateAt(s3, i, CacheStatus.PLAYING);
						else
							episode.cacheService.setState(s3, CacheStatus.PLAYING);
					}
					intent1.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
					intent1.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					episode.startAudioService(intent1);
				} else
				{
					episode.setStatusText(CacheStatus.DOWNLOADED);
					if(s3 != null && episode.cacheService != null && episode.playlist != null)
					{
						int j = -1;
						if(episode.audioService != null)
							j = episode.audioService.getPosition();
						if(j != -1)
							episode.cacheService.setStateAt(s3, j, CacheStatus.DOWNLOADED);
						else
							episode.cacheService.setState(s3, CacheStatus.DOWNLOADED);
					}
				}
			}
			return;
		}
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(s))
		{
			String s4 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(s4 != null && s4.length() > 0 && s4.equals(episode.getCurrentFileUrl()))
			{
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				// The deleted message stays on the status line until a PlaybackStateUpdater, built
				// on this receiver, runs 4500 ms later on the screen's handler. A Toast duration
				// of 1 is LENGTH_LONG.
				if(episode.handler != null)
				{
					Handler handler = episode.handler;
					PlaybackStateUpdater playbackstateupdater = new PlaybackStateUpdater(this);
					handler.postDelayed(playbackstateupdater, 4500L);
				}
				Toast toast = Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), 1);
				toast.show();
			}
			return;
		}
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(s))
		{
			String s5 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(s5 != null && s5.length() > 0 && s5.equals(episode.getCurrentFileUrl()))
			{
				episode.setStatusText(CacheStatus.CANCELLED);
				episode.updateDownloadItems();
			}
			return;
		}
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(s))
		{
			String s6 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(s6 != null && s6.length() > 0 && s6.equals(episode.getCurrentFileUrl()))
			{
				String s7 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty error text from the service is shown inside the error_message format
				// string. A missing or empty one falls back to the generic ERROR label.
				if(s7 != null && s7.length() > 0)
					episode.setStatusMessage(context.getString(R.string.error_message, new Object[] {
						s7
					}));
				else
					episode.setStatusText(CacheStatus.ERROR);
				episode.updateDownloadItems();
			}
			return;
		}
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(s))
		{
			String s8 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if(s8 != null && s8.length() > 0 && s8.equals(episode.getCurrentFileUrl()))
			{
				String s9 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if(s9 != null)
				{
					// STATUS must be the exact name of a CacheStatus constant. Any other non-null
					// string makes valueOf throw IllegalArgumentException out of onReceive.
					CacheStatus cachestatus = CacheStatus.valueOf(s9);
					episode.setStatusText(cachestatus);
					episode.updateDownloadItems();
				}
			}
			return;
		} else
		{
			return;
		}
	}
}
