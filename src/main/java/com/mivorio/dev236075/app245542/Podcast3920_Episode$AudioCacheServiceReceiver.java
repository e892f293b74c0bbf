/*
 * Keeps the episode screen in step with the audio cache service. Each broadcast is matched by
 * action, and all cases except LOADED act only when the broadcast's file extra equals the URL of
 * the track the screen shows. A matching event refreshes the shared Podcast3920_Episode's download
 * menu items, status text and download progress bar. A finished download that carries the autoplay
 * extra also records PLAYING in the cache service and starts playback through startAudioService.
 * The receiver keeps no state beyond the episode it writes to.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public class Podcast3920_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{	
	/**
	 * The screen whose views, services and playlist every branch reads and updates; it is set once
	 * in the constructor and never replaced.
	 */
	final Podcast3920_Episode episode;
	
	public Podcast3920_Episode$AudioCacheServiceReceiver(Podcast3920_Episode episode) {
		super();
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String intentAction = intent.getAction();
		
		// LOADED is matched on the file-name extra against the cache file name that onStop saves,
		// not on a track URL, so it refreshes the menu whatever track is shown.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(intentAction))
		{
			String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if (file != null && file.equals("Podcast3920_cache.dat"))
			{
				episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(intentAction))
		{
			String origFileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// A missing or empty URL never matches. The length check also stops an empty extra
			// from matching the empty string that getCurrentFileUrl returns when no track is
			// shown.
			if (origFileName != null && origFileName.length() > 0 &&
				origFileName.equals(episode.getCurrentFileUrl()))
			{
				episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(intentAction) ||
				"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction))
		{
			String origFileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (origFileName != null && origFileName.length() > 0 &&
				origFileName.equals(episode.getCurrentFileUrl()))
			{
					// The progress bar is looked up on first need and cached on the episode, as
					// the downloader receiver does, so either receiver may be the first to find
					// it.
					if (episode.downloadProgress == null)
						episode.downloadProgress = (android.widget.ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					
					episode.updateDownloadMenuItems();
					
					// Autoplay defaults to false, so a download sent without the extra only marks
					// the file DOWNLOADED and does not start playback.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					if (autoPlay)
					{
						Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
								episode.getApplicationContext(), AudioService.class);
						episode.updateStatusText(CacheStatus.PLAYING);
						if (origFileName != null)
						{
							if (episode.cacheService != null &&
									episode.playlist != null)
							{
								// When the audio service is bound, its current position is stored
								// with the state so the track can resume there. Without the
								// service, -1 selects setState, which sets only the state.
								int seekPosition = episode.audioService != null ?
										episode.audioService.getPosition() : -1;
								if (seekPosition != -1)
									episode.cacheService.setStateAt(origFileName, seekPosition, CacheStatus.PLAYING);
								else
									episode.cacheService.setState(origFileName, CacheStatus.PLAYING);
							}
						}
						// The play intent carries the shown track index and player type 2, the
						// same extras startPlayback sends, so the service plays the item this
						// screen displays.
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrackIndex);
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						episode.startAudioService(playIntent);
					}
					else
					{
						episode.updateStatusText(CacheStatus.DOWNLOADED);
						if (origFileName != null)
						{
							if (episode.cacheService != null &&
									episode.playlist != null)
							{
								// Same position rule as the autoplay branch, but the state
								// recorded is DOWNLOADED, because nothing is started.
								int seekPosition = episode.audioService != null ?
										episode.audioService.getPosition() : -1;
								if (seekPosition != -1)
									episode.cacheService.setStateAt(origFileName, seekPosition, CacheStatus.DOWNLOADED);
								else
									episode.cacheService.setState(origFileName, CacheStatus.DOWNLOADED);
							}
						}
					}
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(intentAction))
		{
			String origFileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (origFileName != null && origFileName.length() > 0 &&
				origFileName.equals(episode.getCurrentFileUrl()))
			{
					// Deletion is reported twice: as status text, which is cleared later, and as a
					// long toast.
					episode.showStatusText(context.getString(R.string.status_deleted));
					if (episode.handler != null)
						episode.handler.postDelayed(new DelayedStatusClear(Podcast3920_Episode$AudioCacheServiceReceiver.this), 4500);
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(intentAction))
		{
			String origFileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (origFileName != null && origFileName.length() > 0 &&
				origFileName.equals(episode.getCurrentFileUrl()))
			{
					episode.updateStatusText(CacheStatus.CANCELLED);
					episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(intentAction))
		{
			String origFileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (origFileName != null && origFileName.length() > 0 &&
				origFileName.equals(episode.getCurrentFileUrl()))
			{
					String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
					
					// A non-empty error message from the service is shown inside the error_message
					// format; otherwise the generic ERROR label is used.
					if (errorMessage != null && errorMessage.length() > 0)
						episode.showStatusText(context.getString(R.string.error_message, errorMessage));
					else
						episode.updateStatusText(CacheStatus.ERROR);

					episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (fileName != null && fileName.length() > 0)
			{
				// The file extra is compared with the shown URL, so status changes for other
				// tracks are ignored.
				if (fileName.equals(episode.getCurrentFileUrl()))
				{
					String statusStr = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
					if (statusStr != null)
					{
						// valueOf throws IllegalArgumentException for a name that is not a
						// CacheStatus constant, so the sender must pass an exact enum name.
						CacheStatus newStatus = CacheStatus.valueOf(statusStr);
						episode.updateStatusText(newStatus);
						episode.updateDownloadMenuItems();
					}
				}
			}
		}		
	}
}
