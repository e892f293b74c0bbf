/*
 * Receives file downloader broadcasts and shows the download of the episode's shown track. While
 * bytes arrive it shows progress text and a determinate progress bar; when a download is cancelled
 * or fails it shows that status and hides the bar. Every branch first requires a non-empty
 * FROM_URI equal to the shown track's URI, and each handled branch ends by refreshing the options
 * menu.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3936_Episode$FileDownloaderReceiver extends BroadcastReceiver 
{
	final Podcast3936_Episode episode;

	public Podcast3936_Episode$FileDownloaderReceiver(Podcast3936_Episode _episode)
	{
		episode = _episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
										
			if((fromUri != null) && (fromUri.length() > 0))
			{
				if(fromUri.equals(episode.getCurrentUri()))
				{					
					// Both extras default to 0; a total of 0 or less means the size is unknown, so
					// only the received byte count is shown.
					long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
					long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
						
					if(totalBytes > 0)
					{
						// Show total progress
						episode.setStatusMessage(TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

						// Byte counts are longs but ProgressBar takes ints, so both go through the
						// same scaleBytes before being used as max and progress.
						int progressScaled = TimeFormatter.scaleBytes(progressBytes);
						int totalScaled = TimeFormatter.scaleBytes(totalBytes);
														
						if(episode.downloadProgress == null)
						{
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						}
														
						if(episode.downloadProgress != null)
						{
							episode.downloadProgress.setMax(totalScaled);
							episode.downloadProgress.setProgress(progressScaled);
							// The bar hides itself once scaled progress reaches the scaled total,
							// e.g. 500 of 500 gives GONE while 499 of 500 stays VISIBLE.
							episode.downloadProgress.setVisibility((progressScaled < totalScaled) ? View.VISIBLE : View.GONE);
						}
					}
					else
					{
						episode.setStatusMessage(TimeFormatter.formatDownloadBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
								
					episode.updateMenuItems();
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
										
			if((fromUri != null) && (fromUri.length() > 0))
			{
				if(fromUri.equals(episode.getCurrentUri()))
				{
					// Cancelled
					episode.setStatusText(CacheStatus.CANCELLED);
								
					// Hide progress
					if(episode.downloadProgress == null)
					{
						// Same lazy lookup the cache receiver uses; the field stays null if the
						// view is missing.
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
								
					if(episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					
					episode.updateMenuItems();			
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
										
			if((fromUri != null) && (fromUri.length() > 0))
			{
				if(fromUri.equals(episode.getCurrentUri()))
				{					
					String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
											
					// An empty or missing message falls back to the generic ERROR label.
					if((errorMessage != null) && (errorMessage.length() > 0))
					{
						episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						episode.setStatusText(CacheStatus.ERROR);
					}
												
					// Hide progress
					if(episode.downloadProgress == null)
					{
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
								
					if(episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					
					episode.updateMenuItems();			
				}
			}
		}
	}
}
