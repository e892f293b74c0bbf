/*
 * Turns downloader broadcasts into progress feedback for the shown track. Progress updates write
 * an "x of y" or "x so far" status and drive the download bar; cancel and error hide the bar and
 * set the status. Each branch ignores broadcasts whose FROM_URI extra is empty or names another
 * URL, and ends by refreshing the options menu.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3911_Episode$FileDownloaderReceiver extends
		BroadcastReceiver
{
	/**
	 * Activity whose status text, download bar and menu these broadcasts update.
	 */
	final Podcast3911_Episode activity;
	
	public Podcast3911_Episode$FileDownloaderReceiver(Podcast3911_Episode activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS"
				.equals(action))
		{
			final String uri =
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null
					&& uri.length() > 0
					&& uri.equals(activity.getCurrentFileUrl()))
			{
				long downloadedBytes =
						intent.getLongExtra(
								"com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long totalBytes =
						intent.getLongExtra(
								"com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
				// A total of 0, which is also the default when the extra is missing, means the
				// size is unknown. In that case only the downloaded amount is shown and the bar is
				// left untouched.
				if (totalBytes > 0)
				{
					activity.setStatusMessage(TimeFormatter.formatProgress(context,
							downloadedBytes, totalBytes,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					
					// Both counts pass through formatBytes, so the bar's max and progress share
					// one scale. The bar stays visible until the converted downloaded value
					// reaches the converted total; equal values hide it.
					int downloadedKB = TimeFormatter.formatBytes(downloadedBytes);
					int totalKB = TimeFormatter.formatBytes(totalBytes);
					if (activity.downloadProgress == null)
						activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					if (activity.downloadProgress != null)
					{
						activity.downloadProgress.setMax(totalKB);
						activity.downloadProgress.setProgress(downloadedKB);
						activity.downloadProgress
								.setVisibility((downloadedKB < totalKB ? View.VISIBLE
										: View.GONE));
					}
				}
				else
				{
					// This uses the one-value string resource because no total is known.
					activity.setStatusMessage(TimeFormatter.formatBytesProgress(context,
							downloadedBytes,
							context.getString(R.string.downloading_x_bytesize)));
				}
				
				activity.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED"
				.equals(action))
		{
			final String uri =
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null
					&& uri.length() > 0
					&& uri.equals(activity.getCurrentFileUrl()))
			{
				activity.setStatusText(CacheStatus.CANCELLED);
				if (activity.downloadProgress == null)
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				if (activity.downloadProgress != null)
					activity.downloadProgress.setVisibility(View.GONE);
				activity.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR"
				.equals(action))
		{
			final String uri =
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null
					&& uri.length() > 0
					&& uri.equals(activity.getCurrentFileUrl()))
			{
				final String message =
						intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic ERROR label, as in the
				// cache receiver.
				if (message != null && message.length() > 0)
				{
					activity.setStatusMessage(context.getString(R.string.error_message, message));
				}
				else
					activity.setStatusText(CacheStatus.ERROR);
				// The bar is found lazily and hidden so that a failed download does not leave a
				// stalled bar on screen.
				if (activity.downloadProgress == null)
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				if (activity.downloadProgress != null)
					activity.downloadProgress.setVisibility(View.GONE);
				activity.updateMenuItems();
			}
		}
	}
}
