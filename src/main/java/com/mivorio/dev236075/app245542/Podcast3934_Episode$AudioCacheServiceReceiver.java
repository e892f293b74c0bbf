/*
 * Listens for cache-service broadcasts for the episode screen and copies them into its status
 * text, download progress bar, menu items and the per-file cache state. Each branch reads a file
 * or URI extra and acts only when it names the episode's current file, except the load branch,
 * which matches a fixed cache file name. When a finished download asks for autoplay, the receiver
 * records the state as playing, at the player's position when a player is bound, and then starts
 * the audio service for the shown track. Otherwise it records the downloaded state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3934_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose package-private fields and methods this receiver reads and writes directly;
     * set once in the constructor.
     */
    final Podcast3934_Episode episode;


    public Podcast3934_Episode$AudioCacheServiceReceiver(Podcast3934_Episode podcast3934_episode)
    {
        super();
        episode = podcast3934_episode;
    }

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String file;
		// A loaded cache file changes which items are ready, so only the menu is refreshed; the
		// name must match the one the activity saves in onStop.
		if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if(file != null && file.equals("Podcast3934_cache.dat"))
				episode.updateMenuItems();
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			// Download-start events carry the source URI and are ignored for any episode other
			// than the one shown.
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(file != null && file.length() > 0)
			{
				if(file.equals(episode.getCurrentFile()))
					episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			// Finished and already-cached downloads are handled the same way: hide the progress
			// bar, refresh the menu, then record the new state.
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(file != null && file.length() > 0)
			{
				if(file.equals(episode.getCurrentFile()))
				{
					// The bar is looked up once and kept on the activity; if the layout lacks it,
					// hiding is skipped.
					if(episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if(episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);

					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
					episode.updateMenuItems();
					if(autoPlay)
					{
						Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						// The status line switches to playing before the service is started, so
						// the screen changes at once.
						episode.applyPlaybackStatus(CacheStatus.PLAYING);

						if(file != null && episode.audioCache != null && episode.playlist != null)
						{
							// -1 stands for no bound player; with a real position the state is
							// stored through setStateAt, otherwise through setState.
							int currentPosition;
							if(episode.audioService != null)
								currentPosition = episode.audioService.getPosition();
							else
								currentPosition = -1;

							if(currentPosition != -1)
								episode.audioCache.setStateAt(file, currentPosition, CacheStatus.PLAYING);
							else
								episode.audioCache.setState(file, CacheStatus.PLAYING);
						}

						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
						// Player type 2 is the value the audio receiver requires before it treats
						// a state change as belonging to this screen.
						playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

						// Starts the service and binds to it if no binding exists yet.
						episode.startAudioService(playIntent);
					}
					else
					{
						// Without autoplay the same bookkeeping runs with DOWNLOADED instead of
						// PLAYING, and no service is started.
						episode.applyPlaybackStatus(CacheStatus.DOWNLOADED);
						if(file != null && episode.audioCache != null && episode.playlist != null)
						{
							int currentPosition;
							if(episode.audioService != null)
								currentPosition = episode.audioService.getPosition();
							else
								currentPosition = -1;

							if(currentPosition != -1)
								episode.audioCache.setStateAt(file, currentPosition, CacheStatus.DOWNLOADED);
							else
								episode.audioCache.setState(file, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
			{
				// The runnable wraps this receiver and is posted 4500 ms later, while the toast
				// appears right away.
				episode.showStatus(context.getString(R.string.status_deleted));
				if(episode.handler != null)
				{
					episode.handler.postDelayed(new EpisodeStateRunnable(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
			{
				episode.applyPlaybackStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
			{
				// A non-empty service message goes into the formatted error string; a missing or
				// empty one falls back to the ERROR status text.
				String errorText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if(errorText != null && errorText.length() > 0)
					episode.showStatus(context.getString(R.string.error_message, errorText));
				else
					episode.applyPlaybackStatus(CacheStatus.ERROR);
				
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if(file != null && file.length() > 0 && file.equals(episode.getCurrentFile()))
			{
				String statusText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if(statusText != null)
				{
					// valueOf throws IllegalArgumentException unless the STATUS extra is the exact
					// name of a CacheStatus constant.
					CacheStatus status = CacheStatus.valueOf(statusText);
					episode.applyPlaybackStatus(status);
					episode.updateMenuItems();
				}
			}
		}
	}
}
