/*
 * Reflects file-download broadcasts for the shown episode in its status text and download progress
 * bar. Each handled action reads the FROM_URI extra and acts only when it is non-empty and equals
 * the episode's current URI. PROGRESS writes a byte-count message and sets the bar; CANCELLED and
 * ERROR show their status and hide the bar. Every matching branch ends by bringing the download
 * menu up to date.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3916_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose status text, progress bar and menu this receiver updates.
	 */
	final Podcast3916_Episode episode;
	
	public Podcast3916_Episode$FileDownloaderReceiver(Podcast3916_Episode episodeactivity)
	{
		super();
		episode = episodeactivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if (from != null)
			{
				if (from.length() > 0)
				{
					if (from.equals(episode.getCurrentUri()))
					{
						long progress = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
						long progressTotal = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
						
						// A total of zero means the size is unknown, and 0 is also the extra's
						// default. In that case only the amount downloaded so far is shown and the
						// bar is left as it is.
						if (progressTotal > 0)
						{
							String statusText = TimeFormatter.formatDownloadProgress(context, progress, progressTotal,
								context.getString(R.string.downloading_x_of_y_bytesize));
							episode.setStatusText(statusText);
							
							// Both byte counts go through toProgressUnits, so the max and the
							// progress of the int-based ProgressBar use the same scale.
							int progressValue = TimeFormatter.toProgressUnits(progress);
							int maxValue = TimeFormatter.toProgressUnits(progressTotal);
							
							int maxSize = maxValue;
							int prog = progressValue;
							
							if (episode.downloadProgress == null)
								episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);

							if (episode.downloadProgress != null)
							{
								episode.downloadProgress.setMax(maxSize);
								episode.downloadProgress.setProgress(prog);
								// The bar stays visible until progress reaches the total; for
								// example 40 of 100 units shows it, and 100 of 100 hides it.
								episode.downloadProgress.setVisibility(progressValue < maxValue ? View.VISIBLE : View.GONE);
							}
						}
						else
						{
							String statusText = TimeFormatter.formatDownloadSize(context, progress,
								context.getString(R.string.downloading_x_bytesize));
							episode.setStatusText(statusText);
						}
						
						episode.updateDownloadMenu();
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if (from != null)
			{
				if (from.length() > 0)
				{
					if (from.equals(episode.getCurrentUri()))
					{
						// A cancelled download shows the CANCELLED label and hides the bar,
						// looking the bar up first if no receiver has done so yet.
						episode.showStatus(CacheStatus.CANCELLED);

						if (episode.downloadProgress == null)
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);

						if (episode.downloadProgress != null)
							episode.downloadProgress.setVisibility(View.GONE);

						episode.updateDownloadMenu();
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
		{
			String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if (from != null)
			{
				if (from.length() > 0)
				{
					if (from.equals(episode.getCurrentUri()))
					{
						String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");

						// A non-empty message goes into the formatted error text; otherwise the
						// generic ERROR label is shown.
						if (errorMessage != null && errorMessage.length() > 0)
						{
							episode.setStatusText(context.getString(R.string.error_message, errorMessage));
						}
						else
						{
							episode.showStatus(CacheStatus.ERROR);
						}

						if (episode.downloadProgress == null)
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);

						if (episode.downloadProgress != null)
							episode.downloadProgress.setVisibility(View.GONE);

						episode.updateDownloadMenu();
					}
				}
			}
		}
	}
}
