/*
 * Receives broadcasts from the audio cache service and mirrors them onto the episode screen passed
 * in at construction. Each branch reads a URI or file name extra and ignores the broadcast unless
 * it names the track the episode is showing, or the fixed cache file name for loads. It then
 * updates the status text, the download progress bar and the options menu through the episode's
 * package-visible fields and methods. A finished download carrying the autoplay flag also records
 * the new cache state and starts playback of the shown track through the audio service.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3936_Episode$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Episode screen whose fields and methods every branch reads and updates.
	 */
	final Podcast3936_Episode episode;
	
	public Podcast3936_Episode$AudioCacheServiceReceiver(Podcast3936_Episode _episode)
	{
		episode = _episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Only a load of the fixed cache file name is acted on, which is the same name the episode
		// saves its cache under in onStop.
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if((filename != null) && (filename.equals("Podcast3936_cache.dat")))
			{
				// Cache file for this podcast loaded
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// Empty URIs are dropped first, since getCurrentUri returns an empty string when no
			// track is shown and the two would otherwise compare equal.
			if((fromUri != null) && (fromUri.length() > 0))
			{
				if(fromUri.equals(episode.getCurrentUri()))
				{
					episode.updateMenuItems();
				}
			}
		}		
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			// DOWNLOADED and ALREADY_IN_CACHE share one path: in both cases the file is now local,
			// so the bar is hidden and the menu refreshed.
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if((fromUri != null) && (fromUri.length() > 0))
			{
				if(fromUri.equals(episode.getCurrentUri()))
				{
					// Hide indicator
					if(episode.downloadProgress == null)
					{
						// The bar is looked up lazily and cached on the episode; it stays null if
						// the layout lacks the view, hence the second null check.
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if(episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					
					// Download completed successfully
					episode.updateMenuItems();
								
					// The flag defaults to false when the extra is absent, so only downloads
					// started with autoplay begin playing here.
					if(intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false))
					{
						// Play the track
						Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
										
						episode.setStatusText(CacheStatus.PLAYING);

						if((episode.audioCache != null) && (episode.playlist != null))
						{
							// -1 means no live position; with the audio service bound its position
							// is stored with the state, e.g. a position of 42000 gives
							// setStateAt(uri, 42000, PLAYING), otherwise only the state is set.
							int seekPosition = -1;
							if(episode.audioService != null)
							{
								seekPosition = episode.audioService.getPosition();
							}
							
							if(seekPosition != -1)
							{
								episode.audioCache.setStateAt(fromUri, seekPosition, CacheStatus.PLAYING);
							}
							else
							{
								episode.audioCache.setState(fromUri, CacheStatus.PLAYING);
							}
						}

						// The index is the episode's shown track, which the URI check above has
						// just matched to fromUri.
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
						// startAudioService also binds to the audio service when it is not yet
						// bound.
						episode.startAudioService(playIntent);
					}
					else
					{
						// Update the button to show play
						episode.setStatusText(CacheStatus.DOWNLOADED);

						// Same position-aware state update as the autoplay path, recording
						// DOWNLOADED instead of PLAYING.
						if((episode.audioCache != null) && (episode.playlist != null))
						{
							int seekPosition = -1;
							if(episode.audioService != null)
							{
								seekPosition = episode.audioService.getPosition();
							}
							
							if(seekPosition != -1)
							{
								episode.audioCache.setStateAt(fromUri, seekPosition, CacheStatus.DOWNLOADED);
							}
							else
							{
								episode.audioCache.setState(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if((fromUri != null) && (fromUri.length() > 0))
			{
				if(fromUri.equals(episode.getCurrentUri()))
				{
					// Deleted
					episode.setStatusMessage(context.getString(R.string.status_deleted));
								
					if(episode.handler != null)
					{
						// Only posted when the handler exists; the runnable receives this receiver
						// and runs 4500 ms after the deleted message is shown.
						episode.handler.postDelayed(new ReceiverStateRunnable(this), 4500);
					}
								
					// The toast uses the episode as its context rather than the broadcast context.
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}		
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if((fromUri != null) && (fromUri.length() > 0))
			{
				if(fromUri.equals(episode.getCurrentUri()))
				{
					// Download cancelled
					episode.setStatusText(CacheStatus.CANCELLED);
					episode.updateMenuItems();
				}
			}
		}		
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if((fromUri != null) && (fromUri.length() > 0))
			{
				if(fromUri.equals(episode.getCurrentUri()))
				{
					// A non-empty error text from the service is formatted into the status line; a
					// missing or empty one falls back to the generic ERROR label.
					String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
					if((errorMessage != null) && (errorMessage.length() > 0))
					{
						episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						episode.setStatusText(CacheStatus.ERROR);
					}	
					
					episode.updateMenuItems();
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// This action names the track under the FILE extra instead of FROM_URI, but it is
			// still compared with the shown track's URI.
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if((fileName != null) && (fileName.length() > 0))
			{
				if(fileName.equals(episode.getCurrentUri()))
				{
					// Updated status for this file
					String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");

					if(stateName != null)
					{
						// valueOf throws IllegalArgumentException for a name that matches no
						// CacheStatus constant; only null is checked.
						CacheStatus stateValue = CacheStatus.valueOf(stateName);
						episode.setStatusText(stateValue);
						episode.updateMenuItems();
					}
				}
			}
		}
	}
}
