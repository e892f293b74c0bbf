/*
 * Turns broadcasts from the audio cache service into updates of the episode screen it was built
 * with. Most actions carry a source URL that must equal the screen's current file URL, so events
 * about other episodes are ignored; LOADED instead matches the cache file name that onStop saves
 * under. A finished or already cached download hides the progress bar and then either starts
 * playback through the audio service or records DOWNLOADED. The other actions set the status line
 * and refresh the download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3909_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Screen passed in at construction; every branch reads its current file URL and writes to its
	 * views, handler or cache state.
	 */
	final Podcast3909_Episode episode;

	public Podcast3909_Episode$AudioCacheServiceReceiver(Podcast3909_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			// A null or different file name is ignored; only the name onStop saves under refreshes
			// the download menu.
			if ((filename != null) && (filename.equals("Podcast3909_cache.dat")))
				episode.updateDownloadMenuItems();
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// The length check matters because getCurrentFileUrl yields an empty string when the
			// playlist has no item at the current track, and an empty extra must not match that.
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFileUrl())))
			{
				episode.updateDownloadMenuItems();
			}
		}
		else if (("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFileUrl())))
			{
				Podcast3909_Episode.hideDownloadProgressStatic(episode);
				episode.updateDownloadMenuItems();
				// With AUTOPLAY the status and the stored cache state become PLAYING before the
				// PLAY intent goes out; setCacheState also stores the audio service's position
				// when one is bound. Without AUTOPLAY both become DOWNLOADED.
				if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false))
				{
					Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					Podcast3909_Episode.setStatusTextStatic(episode, CacheStatus.PLAYING);
					Podcast3909_Episode.setCacheState(episode, fromUri, CacheStatus.PLAYING);
					// The play request names the shown track and player type 2, the type the audio
					// receiver accepts state broadcasts for.
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
					playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					Podcast3909_Episode.startAndBindAudioServiceStatic(episode, playIntent);
				}
				else
				{
					Podcast3909_Episode.setStatusTextStatic(episode, CacheStatus.DOWNLOADED);
					Podcast3909_Episode.setCacheState(episode, fromUri, CacheStatus.DOWNLOADED);
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFileUrl())))
			{
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				// The deleted message stays until an EpisodeCacheStateUpdater built from this
				// receiver runs on the screen's handler 4.5 seconds later; the toast is shown
				// either way.
				if (episode.handler != null)
					episode.handler.postDelayed(new EpisodeCacheStateUpdater(this), 4500L);
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFileUrl())))
			{
				Podcast3909_Episode.setStatusTextStatic(episode, CacheStatus.CANCELLED);
				episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFileUrl())))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty error text is shown through the error_message format; a missing or
				// empty one falls back to the ERROR label.
				if ((errorMessage != null) && (errorMessage.length() > 0))
				{
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					Podcast3909_Episode.setStatusTextStatic(episode, CacheStatus.ERROR);
				}
				episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if ((file != null) && (file.length() > 0) && (file.equals(episode.getCurrentFileUrl())))
			{
				String status = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (status != null)
				{
					CacheStatus cacheStatus;
					// An unknown status name makes valueOf throw, and the broadcast is then
					// dropped without touching the screen.
					try
					{
						cacheStatus = CacheStatus.valueOf(status);
					}
					catch (IllegalArgumentException e)
					{
						return;
					}
					Podcast3909_Episode.setStatusTextStatic(episode, cacheStatus);
					episode.updateDownloadMenuItems();
				}
			}
		}
	}
}
