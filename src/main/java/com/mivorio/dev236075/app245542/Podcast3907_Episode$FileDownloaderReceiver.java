/*
 * Reports file-download progress, cancellation and errors for the episode currently displayed.
 * Each branch first compares the FROM_URI extra with the activity's getCurrentUri and ignores any
 * other download. It then writes the status text, drives the activity's shared download progress
 * bar, and refreshes the download menu items through updateDownloadMenuItems.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3907_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * Screen that owns the status text, progress bar and menu items this receiver updates.
	 */
	final Podcast3907_Episode activity;
	
	public Podcast3907_Episode$FileDownloaderReceiver(Podcast3907_Episode context)
	{
		super();
		activity = context;
	}

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUri()))
			{
				long downloadedBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
				
				// A total of 0, which is also the default when the extra is absent, means the size
				// is unknown. In that case only the downloaded amount is shown and the bar is left
				// untouched.
				if (totalBytes > 0)
				{
					activity.setStatusText(TimeFormatter.formatProgressMessage(context, downloadedBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					
					// Both byte counts go through the same toDisplayValue conversion before
					// reaching the int-based ProgressBar, so the maximum and the progress share
					// one scale.
					final int downloadValue = TimeFormatter.toDisplayValue(downloadedBytes);
					final int totalValue = TimeFormatter.toDisplayValue(totalBytes);
					
					if (activity.downloadProgress == null)
					{
						activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					}
					if (activity.downloadProgress != null)
					{
						activity.downloadProgress.setMax(totalValue);
						activity.downloadProgress.setProgress(downloadValue);
						// The bar hides itself once progress reaches the total; e.g. display
						// values 40 of 100 keep it visible, while 100 of 100 hide it.
						activity.downloadProgress.setVisibility(downloadValue < totalValue ? View.VISIBLE : View.GONE);
					}
				}
				else
				{
					activity.setStatusText(TimeFormatter.formatDownloadedMessage(context, downloadedBytes, context.getString(R.string.downloading_x_bytesize)));
				}
				
				/* Update the download menu item */
				activity.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUri()))
			{
				/* Show the "cancelled" status message */
				activity.showStatus(CacheStatus.CANCELLED);

				/* Hide the progress bar */
				if (activity.downloadProgress == null)
				{
					// Looked up lazily as in the other receivers, because the bar may not have
					// been found yet.
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null)
				{
					activity.downloadProgress.setVisibility(View.GONE);
				}
				
				/* Update the download menu items */
				activity.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
		{
			String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentUri()))
			{
				/* Show the "error" status message */
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0)
				{
					// A non-empty sender message is formatted into the error string; otherwise the
					// generic ERROR label is shown.
					activity.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					activity.showStatus(CacheStatus.ERROR);
				}
				
				/* Hide the progress bar */
				if (activity.downloadProgress == null)
				{
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null)
				{
					activity.downloadProgress.setVisibility(View.GONE);
				}
				
				/* Update the download menu items */
				activity.updateDownloadMenuItems();
			}
		}
	}
}
