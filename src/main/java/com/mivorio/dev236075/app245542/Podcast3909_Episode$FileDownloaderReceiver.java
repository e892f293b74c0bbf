/*
 * Follows the file downloader's broadcasts for the track the episode screen shows, matched on the
 * source URL. Progress writes a status line and, when the total size is known, fills the download
 * bar. Cancel and error set the status, hide the bar and refresh the download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3909_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * Screen whose current file URL filters each broadcast.
	 */
	final Podcast3909_Episode episode;

	public Podcast3909_Episode$FileDownloaderReceiver(Podcast3909_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFileUrl())))
			{
				long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
				// A total of 0 or less means the size is unknown, so only the bytes so far are
				// shown and the bar is left as it was.
				if (totalBytes > 0L)
				{
					episode.setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both counts pass through TimeFormatter.scaleBytes first; setDownloadProgress
					// hides the bar once progress reaches total, e.g. 100 of 100.
					Podcast3909_Episode.setDownloadProgress(episode, TimeFormatter.scaleBytes(progressBytes), TimeFormatter.scaleBytes(totalBytes));
				}
				else
				{
					episode.setStatusMessage(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFileUrl())))
			{
				Podcast3909_Episode.setStatusTextStatic(episode, CacheStatus.CANCELLED);
				Podcast3909_Episode.hideDownloadProgressStatic(episode);
				episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentFileUrl())))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if ((errorMessage != null) && (errorMessage.length() > 0))
				{
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					Podcast3909_Episode.setStatusTextStatic(episode, CacheStatus.ERROR);
				}
				// The bar is hidden after either kind of message, so a failed download does not
				// leave a partial bar behind.
				Podcast3909_Episode.hideDownloadProgressStatic(episode);
				episode.updateDownloadMenuItems();
			}
		}
	}
}
