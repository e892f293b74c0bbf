/*
 * Reflects file-downloader broadcasts for the shown episode on its status line, download progress
 * bar and download menu items. Each handled action first checks the broadcast's FROM_URI against
 * the screen's current file, so other downloads are ignored. Progress events write a status
 * message, with a total size when the total is known and without one when it is not, and size the
 * progress bar. Cancel and error events set the status and hide the bar, and every handled path
 * ends with updateDownloadItems.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast3918_Episode$FileDownloaderReceiver extends BroadcastReceiver
{

	/**
	 * The screen whose status line, progress bar and menu items this receiver drives.
	 */
	final Podcast3918_Episode episode;

	public Podcast3918_Episode$FileDownloaderReceiver(Podcast3918_Episode episode2)
	{
		super();
		episode = episode2;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentFile()))
			{
				long progress = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
				// A total of 0 or less means the size is unknown: the bar is left as it is and
				// only the bytes-so-far message is shown.
				if (total > 0L)
				{
					episode.setStatusMessage( TimeFormatter.formatDownloadProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Progress and total go through the same conversion, so the bar's maximum and
					// progress stay on one scale.
					int progressValue = TimeFormatter.formatBytes(progress);
					int totalValue = TimeFormatter.formatBytes(total);
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setMax(totalValue);
						episode.downloadProgress.setProgress(progressValue);
						// The bar shows (0, View.VISIBLE) while progress is below the total and
						// hides (8, View.GONE) once it reaches it; converted values 40 of 100 keep
						// it visible, 100 of 100 hide it.
						episode.downloadProgress.setVisibility(progressValue >= totalValue ? 8 : 0);
					}
				} else
				{
					episode.setStatusMessage(TimeFormatter.formatDownloadedBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateDownloadItems();
			}
		} else
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentFile()))
			{
				// A cancelled download sets the CANCELLED label and hides the bar, lazily finding
				// it first as the progress branch does.
				episode.setStatus(CacheStatus.CANCELLED);
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(8);
				episode.updateDownloadItems();
				return;
			}
		} else
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentFile()))
			{
				String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty error text is formatted through error_message; otherwise the generic
				// ERROR label is shown.
				if (message != null && message.length() > 0)
					episode.setStatusMessage(context.getString(R.string.error_message, new Object[]{ message}));
				else
					episode.setStatus(CacheStatus.ERROR);
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(8);
				episode.updateDownloadItems();
				return;
			}
		}
	}
}
