/*
 * Turns audio-cache broadcasts into status text, progress bar, menu and playback changes on the
 * episode screen. Every branch but LOADED acts only when the broadcast names the episode's current
 * file, and STATUS_CHANGE takes that name from FILE where the others use FROM_URI. The receiver
 * reads and writes the activity's shared fields (downloadProgress, audioCacheService,
 * audioService, playlist, handler) directly. When a finished download should autoplay, it records
 * the cache state before starting the audio service.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3938_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose fields and methods every branch reads and updates; it is fixed at
	 * construction.
	 */
	final Podcast3938_Episode episode;

	public Podcast3938_Episode$AudioCacheServiceReceiver(Podcast3938_Episode podcast3938_Episode)
	{
		super();
		episode = podcast3938_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String file;
		// LOADED is matched on the cache file name, the same name the activity saves its cache
		// under when it stops, not on an episode URI.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if (file != null && file.equals("Podcast3938_cache.dat"))
			{
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// The length check matters because getCurrentFile returns "" when no track is
			// selected; without it an empty extra would match.
			if (file != null && file.length() > 0
				&& file.equals(episode.getCurrentFile()))
			{   // Only do something if this broadcast is related to this activity
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
			|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (file != null && file.length() > 0
				&& file.equals(episode.getCurrentFile()))
			{   // Only do something if this broadcast is related to this activity
				// The progress bar is looked up once and kept in the activity field for later
				// broadcasts; the second null check covers a layout without that view.
				if (episode.downloadProgress == null)
				{
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null)
				{   // Hide the download progress bar
				    episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
				// Determine if we should start playing or just mark the file as downloaded
				boolean playAfterDownload = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
				if (playAfterDownload)
				{   // Start playing
					Intent play = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
						episode.getApplicationContext(), AudioService.class);
					episode.setStatus(CacheStatus.PLAYING);
					if (file != null && episode.audioCacheService != null && episode.playlist != null)
					{   // Set status of this item to playing
						// -1 means no known position: with the audio service bound at 42000 ms
						// this calls setStateAt(file, 42000, PLAYING), and with it unbound it
						// calls setState(file, PLAYING).
						int seekTo = -1;
						if (episode.audioService != null)
						{
							seekTo = episode.audioService.getPosition();
						}
						if (seekTo != -1)
						{   // Set the play position
							episode.audioCacheService.setStateAt(file, seekTo, CacheStatus.PLAYING);
						}
						else
						{
							episode.audioCacheService.setState(file, CacheStatus.PLAYING);
						}
					}
					// The player type 2 matches the value the activity binds the audio service
					// with.
					play.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
					play.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					// This starts the service with the PLAY intent, then binds if not yet bound or
					// otherwise resyncs the seek bar and buttons.
					episode.startAudioService(play);
				}
				else
				{   // Update the download state to "downloaded"
					episode.setStatus(CacheStatus.DOWNLOADED);
					if (file != null && episode.audioCacheService != null && episode.playlist != null)
					{   // Set status of this item to downloaded
						// Same position rule as the playing branch, with DOWNLOADED as the stored
						// state.
						int seekTo = -1;
						if (episode.audioService != null)
						{
							seekTo = episode.audioService.getPosition();
						}
						if (seekTo != -1)
						{   // Set the play position
							episode.audioCacheService.setStateAt(file, seekTo, CacheStatus.DOWNLOADED);
						}
						else
						{
							episode.audioCacheService.setState(file, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
			{
				// The deleted text stays until a CacheStatusRunnable built from this receiver runs
				// 4500 ms (4.5 s) later.
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null)
				{
					episode.handler.postDelayed(new CacheStatusRunnable(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
			{   // Show the CANCELLED state
				episode.setStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
		{   // Show the error for the current file
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
			{
				String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty message is formatted into the error string; otherwise the generic
				// ERROR label from setStatus is shown.
				if (error != null && error.length() > 0)
				{	
					episode.setStatusText(context.getString(R.string.error_message, error));
				}
				else
				{
					episode.setStatus(CacheStatus.ERROR);
				}
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{   // Update the status for the current file
			// This branch reads the FILE extra, not FROM_URI as the other branches do.
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// If the file is the current file, update its status
			if (file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
			{
				String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (statusString != null)
				{
					// valueOf needs the exact name of a CacheStatus constant; any other text
					// throws IllegalArgumentException out of onReceive.
					CacheStatus status = CacheStatus.valueOf(statusString);
					episode.setStatus(status);
					episode.updateMenuItems();
				}
			}
		}
	}
}
