/*
 * Tracks file downloader broadcasts for the episode currently shown. Byte progress goes to the
 * status line and to a progress bar. A cancellation or an error sets the status and hides the bar.
 * Each handled event then refreshes the download menu items. Events whose FROM_URI differs from
 * the current track URL are ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast3917_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	final Podcast3917_Episode episode;

	public Podcast3917_Episode$FileDownloaderReceiver(Podcast3917_Episode podcast3917_episode)
	{
		super();
		episode = podcast3917_episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String s = intent.getAction();
		if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(s))
		{
			String s1 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(s1 != null && s1.length() > 0 && s1.equals(episode.getCurrentFileUrl()))
			{
				long l = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
				long l1 = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
				// With a known total, the text and the bar show "x of y". With no total (the
				// default 0), only the bytes received so far are shown, and the bar is left as it
				// is.
				if(l1 > 0L)
				{
					episode.setStatusMessage(TimeFormatter.formatByteProgress(context, l, l1, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both counts pass through scaleBytes before reaching the ProgressBar, whose
					// max and progress are ints. The bar is VISIBLE (0) while progress is below
					// max and GONE (8) once the two are equal.
					int i = TimeFormatter.scaleBytes(l);
					int j = TimeFormatter.scaleBytes(l1);
					if(episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if(episode.downloadProgress != null)
					{
						episode.downloadProgress.setMax(j);
						episode.downloadProgress.setProgress(i);
						episode.downloadProgress.setVisibility(i < j ? 0 : 8);
					}
				} else
				{
					episode.setStatusMessage(TimeFormatter.formatByteCount(context, l, context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateDownloadItems();
			}
			return;
		}
		if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(s))
		{
			String s2 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(s2 != null && s2.length() > 0 && s2.equals(episode.getCurrentFileUrl()))
			{
				episode.setStatusText(CacheStatus.CANCELLED);
				// The bar is looked up on first use and kept on the screen, which shares it with
				// the cache receiver.
				if(episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if(episode.downloadProgress != null)
				{
					ProgressBar progressbar = episode.downloadProgress;
					byte byte0 = 8;
					progressbar.setVisibility(byte0);
				}
				episode.updateDownloadItems();
			}
			return;
		}
		if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(s))
		{
			String s3 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(s3 != null && s3.length() > 0 && s3.equals(episode.getCurrentFileUrl()))
			{
				String s4 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty error text is wrapped in the error_message format string; otherwise
				// the generic ERROR label is shown.
				if(s4 != null && s4.length() > 0)
					episode.setStatusMessage(context.getString(R.string.error_message, new Object[] {
						s4
					}));
				else
					episode.setStatusText(CacheStatus.ERROR);
				if(episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if(episode.downloadProgress != null)
				{
					ProgressBar progressbar1 = episode.downloadProgress;
					byte byte1 = 8;
					progressbar1.setVisibility(byte1);
				}
				episode.updateDownloadItems();
			}
			return;
		} else
		return;
	}
}
