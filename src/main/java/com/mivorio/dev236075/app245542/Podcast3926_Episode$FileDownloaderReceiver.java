/*
 * Reports file downloader broadcasts on the episode screen. Each of the three handled actions acts
 * only when the broadcast's source URI equals the screen's current URI. Progress updates the
 * status text and the download bar. Cancellation and errors set the status, hide the bar and
 * refresh the download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3926_Episode$FileDownloaderReceiver
extends BroadcastReceiver
{
	/* package */ final Podcast3926_Episode episode;
	
	public Podcast3926_Episode$FileDownloaderReceiver(final Podcast3926_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri()))
			{
				long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
				// A total of 0, which is also the default when the extra is missing, means the
				// size is unknown. Only the bytes so far are then shown, and the bar is left as it
				// was.
				if (totalBytes > 0)
				{
					this.episode.setStatusMessage(TimeFormatter.formatProgressOf(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					// scaleBytes turns both long byte counts into the int values
					// updateDownloadProgress takes; the bar hides itself once progress reaches
					// max.
					this.episode.updateDownloadProgress(TimeFormatter.scaleBytes(progressBytes), TimeFormatter.scaleBytes(totalBytes));					
				}
				else
				{
					this.episode.setStatusMessage(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
				}
				
				// Refresh the download menu items
				this.episode.updateDownloadMenuItems();
			}
		}		
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri()))
			{
				this.episode.showStatus(CacheStatus.CANCELLED);
				this.episode.hideDownloadProgress();
				
				this.episode.updateDownloadMenuItems();
			}						
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
		{
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUri()))
			{
				// A non-empty message is shown through the error_message format; otherwise the
				// generic ERROR status text is used.
				final String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0)
				{
					this.episode.setStatusMessage(context.getString(R.string.error_message, message));
				}
				else
				{
					this.episode.showStatus(CacheStatus.ERROR);
				}
				// The bar is hidden whatever the message, so a failed download does not leave
				// stale progress behind.
				this.episode.hideDownloadProgress();

				this.episode.updateDownloadMenuItems();
			}						
		}
	}

}
