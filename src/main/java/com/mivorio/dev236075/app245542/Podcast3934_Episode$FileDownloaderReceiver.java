/*
 * Turns downloader broadcasts into feedback on the episode screen. Byte progress becomes a status
 * line and a progress bar, while cancel and error hide the bar and set a status. Every branch
 * first checks that the FROM_URI extra equals the episode's current file, and each matching branch
 * ends by refreshing the menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3934_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    /**
     * Activity updated by this receiver; set once in the constructor.
     */
    final Podcast3934_Episode episode;


    public Podcast3934_Episode$FileDownloaderReceiver(Podcast3934_Episode episode)
    {
        super();
        this.episode = episode;
    }

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String from_uri;
		String uri;
		if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			from_uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(from_uri != null && from_uri.length() > 0 && from_uri.equals(episode.getCurrentFile()))
			{
				long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
				// When the total is unknown (0 or missing), only the byte count is shown and the
				// bar is left as it was.
				if(totalBytes > 0L)
				{
					uri = TimeFormatter.formatByteProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
					episode.showStatus(uri);

					// ProgressBar takes int values, so both byte counts go through toProgressUnits
					// before they are used as progress and max.
					int progress = TimeFormatter.toProgressUnits(progressBytes);
					int total = TimeFormatter.toProgressUnits(totalBytes);
					if(episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if(episode.downloadProgress != null)
					{
						episode.downloadProgress.setMax(total);
						episode.downloadProgress.setProgress(progress);
						// The bar hides once progress reaches the total: 40 of 100 units stays
						// VISIBLE, 100 of 100 becomes GONE.
						episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
					}
				}
				else
				{
					uri = TimeFormatter.formatByteCount(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
					episode.showStatus(uri);
				}
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			from_uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(from_uri != null && from_uri.length() > 0 && from_uri.equals(episode.getCurrentFile()))
			{
				episode.applyPlaybackStatus(CacheStatus.CANCELLED);
				if(episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if(episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
		{
			from_uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(from_uri != null && from_uri.length() > 0 && from_uri.equals(episode.getCurrentFile()))
			{
				String errorText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if(errorText != null && errorText.length() > 0)
					episode.showStatus(context.getString(R.string.error_message, errorText));
				else
					episode.applyPlaybackStatus(CacheStatus.ERROR);
				// The bar is hidden on error whether or not a message was shown.
				if(episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if(episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);
	
				episode.updateMenuItems();
			}
		}
	}
}
