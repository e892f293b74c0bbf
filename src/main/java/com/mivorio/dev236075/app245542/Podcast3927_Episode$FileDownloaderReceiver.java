/*
 * Shows FileDownloader progress, cancellation and errors for the episode currently on screen.
 * Every branch first checks that the FROM_URI extra is non-empty and equals
 * episode.getCurrentFile(). On a match it writes the status line, adjusts or hides the download
 * progress bar, and refreshes the options menu so the download, cancel and delete items follow the
 * new state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3927_Episode$FileDownloaderReceiver extends BroadcastReceiver 
{
	final Podcast3927_Episode episode;

	public Podcast3927_Episode$FileDownloaderReceiver(Podcast3927_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String progressFilename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// The length check keeps an empty URI from matching the "" that getCurrentFile returns
			// when no track is loaded.
			if ((progressFilename != null) && (progressFilename.length() > 0) && (progressFilename.equals(this.episode.getCurrentFile())))
			{
				long progress = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
				long maxProgress = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
				// A total of 0 means the size is unknown, so only the byte count is shown and the
				// bar is left as it was. Otherwise both values are converted by toProgressUnits,
				// and setDownloadProgress hides the bar once progress reaches the maximum.
				if (maxProgress > 0L)
				{
					this.episode.setStatusText(TimeFormatter.formatBytesOfTotal(context, progress, maxProgress, context.getString(R.string.downloading_x_of_y_bytesize)));
					this.episode.setDownloadProgress(TimeFormatter.toProgressUnits(progress), TimeFormatter.toProgressUnits(maxProgress));
				}
				else
				{
					this.episode.setStatusText(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
				}
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String cancelledFilename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((cancelledFilename != null) && (cancelledFilename.length() > 0) && (cancelledFilename.equals(this.episode.getCurrentFile())))
			{
				this.episode.showStatus(CacheStatus.CANCELLED);
				// Hidden on cancel and on error so a partial bar does not stay on screen after the
				// download ends.
				this.episode.hideDownloadProgress();
				this.episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
		{
			String errorFilename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((errorFilename != null) && (errorFilename.length() > 0) && (errorFilename.equals(this.episode.getCurrentFile())))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty message goes through the error_message format string; otherwise the
				// generic ERROR label is shown.
				if ((errorMessage != null) && (errorMessage.length() > 0))
				{
					this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					this.episode.showStatus(CacheStatus.ERROR);
				}
				this.episode.hideDownloadProgress();
				this.episode.updateMenuItems();
			}
		}
	}
}
