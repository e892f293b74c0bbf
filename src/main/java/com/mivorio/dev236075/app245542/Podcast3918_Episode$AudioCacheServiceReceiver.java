/*
 * Listens for cache-service broadcasts and mirrors them on the episode screen it was built with.
 * Every branch except LOADED first checks that the broadcast's URI equals the screen's current
 * file, so events about other episodes change nothing. A matching event updates the status line,
 * hides the download progress bar when a download has ended, and refreshes the download, cancel
 * and delete menu items through updateDownloadItems. A finished download that carries the autoplay
 * extra goes on to record a PLAYING state in the cache and start the audio service for the shown
 * track. The receiver keeps no state of its own and works only through the screen's
 * package-private fields and methods.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3918_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{

	/**
	 * The screen whose views, services and playlist every branch reads and writes; it is fixed at
	 * construction.
	 */
	final Podcast3918_Episode episode;

	public Podcast3918_Episode$AudioCacheServiceReceiver(Podcast3918_Episode episode2)
	{
		super();
		episode = episode2;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// LOADED carries a file name instead of a URI, and only the name the screen's onStop saves
		// the cache under triggers a menu refresh.
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
			if (filename != null && filename.equals("Podcast3918_cache.dat"))
			{
				this.episode.updateDownloadItems();
				return;
			}
		} else
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			// DOWNLOADING only refreshes the menu items; the status line is left to the file
			// downloader's progress messages.
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// The length check keeps an empty URI from matching getCurrentFile, which returns an
			// empty string when no item is shown.
			if (fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile()))
				this.episode.updateDownloadItems();
		} else
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile()))
			{
				// The progress bar is found lazily and cached on the screen; if the layout has no
				// such view the field stays null and the bar steps are skipped.
				if (this.episode.downloadProgress == null)
					this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
				// Visibility 8 is View.GONE, so the bar disappears once the file is downloaded or
				// already cached.
				if (this.episode.downloadProgress != null)
					this.episode.downloadProgress.setVisibility(8);
				this.episode.updateDownloadItems();
				// A missing autoplay extra counts as false, which takes the plain downloaded path
				// further down.
				if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false))
				{
					// The play intent is built first but sent only after the screen status and the
					// cache state are set to PLAYING.
					Intent audioIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
					this.episode.setStatus(CacheStatus.PLAYING);
					if (this.episode.audioCache != null && this.episode.playlist != null && fileUri != null)
					{
						int position;
						// With no bound audio service the position is -1, which selects the plain
						// setState instead of the position-aware setStateAt.
						if (this.episode.audioService != null)
							position = this.episode.audioService.getPosition();
						else
							position = -1;
						if (position != -1)
							this.episode.audioCache.setStateAt(fileUri, position, CacheStatus.PLAYING);
						else
							this.episode.audioCache.setState(fileUri, CacheStatus.PLAYING);
					}
					// Player type 2 is the same value the audio-service receiver requires before
					// it applies state broadcasts to this screen.
					audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.episode.currentIndex);
					audioIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
					this.episode.startAudioService(audioIntent);
					return;
				}
				// Without autoplay the file is marked DOWNLOADED on the status line and in the
				// cache, choosing setStateAt or setState by the same position rule as the autoplay
				// path.
				this.episode.setStatus(CacheStatus.DOWNLOADED);
				if (this.episode.audioCache != null && this.episode.playlist != null && fileUri != null)
				{
					int position;
					if (this.episode.audioService != null)
						position = this.episode.audioService.getPosition();
					else
						position = -1;
					if (position != -1)
					{
						this.episode.audioCache.setStateAt(fileUri, position, CacheStatus.DOWNLOADED);
						return;
					}
					this.episode.audioCache.setState(fileUri, CacheStatus.DOWNLOADED);
				}
				return;
			}
		} else
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
		{
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile()))
			{
				// The deleted message replaces whatever status was shown for the current file.
				this.episode.setStatusMessage(context.getString(R.string.status_deleted));
				if (this.episode.handler != null)
				{
					// The follow-up runnable runs 4500 ms later on the screen's handler; until
					// then the deleted message stays unless another broadcast overwrites the
					// status line.
					this.episode.handler.postDelayed(new CacheStateUpdateRunnable( this), 4500L);
				}
				// Duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), 1).show();
				return;
			}
		} else
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile()))
			{
				this.episode.setStatus(CacheStatus.CANCELLED);
				this.episode.updateDownloadItems();
				return;
			}
		} else
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
		{
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile()))
			{
				String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty error text is shown through the error_message format string; a
				// missing or empty one falls back to the generic ERROR label.
				if (message != null && message.length() > 0)
					this.episode.setStatusMessage(context.getString(R.string.error_message, new Object[]{ message}));
				else
					this.episode.setStatus(CacheStatus.ERROR);
				this.episode.updateDownloadItems();
				return;
			}
		} else
		if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// STATUS_CHANGE names its file under the FILE extra, not FROM_URI like the other cache
			// actions.
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (fileUri != null && fileUri.length() > 0 && fileUri.equals(this.episode.getCurrentFile()))
			{
				String status = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
				if (status != null)
				{
					// valueOf throws IllegalArgumentException for a name that is not a CacheStatus
					// constant, and nothing here catches it.
					CacheStatus cacheStatus = CacheStatus.valueOf( status);
					this.episode.setStatus(cacheStatus);
					this.episode.updateDownloadItems();
					return;
				}
			}
		}
	}
}
