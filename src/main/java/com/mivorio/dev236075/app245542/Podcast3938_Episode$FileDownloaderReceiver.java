/*
 * Turns file-downloader broadcasts into download status text, the download progress bar and the
 * menu items on the episode screen. Each branch acts only when FROM_URI is a non-empty string
 * equal to the activity's current file. PROGRESS sizes and shows the bar, while CANCELLED and
 * ERROR set a status and hide it. All three end by refreshing the download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3938_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose status text, progress bar field and menu this receiver updates.
	 */
	final Podcast3938_Episode episode;

	public Podcast3938_Episode$FileDownloaderReceiver(Podcast3938_Episode podcast3938_Episode)
	{
		super();
		episode = podcast3938_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
		{   // Update the download progress message and progress bar
			String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// The non-empty check keeps an empty extra from matching the "" that getCurrentFile
			// returns when no track is selected.
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentFile()))
			{   // We're interested in this file
				long downloaded = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
				// Both byte extras default to 0, so an unknown total falls back to a message
				// showing only the bytes received so far.
				if (total > 0)
				{
					episode.setStatusText(TimeFormatter.formatByteProgress(context, downloaded, total, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both counts go through the same conversion, so progress and max end up in
					// the same units.
					int current = TimeFormatter.toProgressValue(downloaded);
					int max = TimeFormatter.toProgressValue(total);
					if (episode.downloadProgress == null)
					{
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(current);
						// The bar hides once progress reaches max; for example 5,000,000 of
						// 5,000,000 bytes gives equal values and sets it to GONE.
						episode.downloadProgress.setVisibility(current < max ? View.VISIBLE : View.GONE);
					}
				}
				else
				{
					episode.setStatusText(TimeFormatter.formatByteCount(context, downloaded, context.getString(R.string.downloading_x_bytesize)));
				}
				// Refreshed on every progress broadcast so the download and cancel items follow
				// the changing cache state.
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
		{   // Show the cancelled text and hide the progress bar
			String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentFile()))
			{   // We're interested in this file
				// The status is set before the bar is hidden, and the menu is refreshed last, as
				// in the error branch.
				episode.setStatus(CacheStatus.CANCELLED);
				if (episode.downloadProgress == null)
				{
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null)
				{
					// Hide the download progress bar since the download is cancelled
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
		{   // Show the error text and hide the progress bar
			String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(episode.getCurrentFile()))
			{   // We're interested in this file
				String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty message is formatted into the error string; otherwise setStatus
				// shows the generic ERROR label.
				if (error != null && error.length() > 0)
				{
					episode.setStatusText(context.getString(R.string.error_message, error));
				}
				else
				{
					episode.setStatus(CacheStatus.ERROR);
				}
				if (episode.downloadProgress == null)
				{
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null)
				{
					// Hide the download progress bar since the download failed
					episode.downloadProgress.setVisibility(View.GONE);
				}
				// Lets the menu hide cancel and offer download again once the failure shows in the
				// cache state.
				episode.updateMenuItems();
			}
		}
	}
}
