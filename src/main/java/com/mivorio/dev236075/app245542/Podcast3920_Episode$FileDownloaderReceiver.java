/*
 * Shows download progress reported by the file downloader for the track the episode screen
 * displays. Progress events write a byte-count status and drive the shared progress bar in
 * kilobytes. Cancel and error events set the status, hide the bar and refresh the download menu
 * items. Events whose source URL is missing, empty or for another track are ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class Podcast3920_Episode$FileDownloaderReceiver extends BroadcastReceiver
{	
	/**
	 * The screen this receiver updates; it is fixed at construction.
	 */
	final Podcast3920_Episode episode;
	
	public Podcast3920_Episode$FileDownloaderReceiver(Podcast3920_Episode episode) {
		super();
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String intentAction = intent.getAction();
		
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(intentAction))
		{
			String origFileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (origFileName != null && origFileName.length() > 0 &&
				origFileName.equals(episode.getCurrentFileUrl()))
			{
				// Both counts default to 0 when missing. A total of zero or less is taken as an
				// unknown size: only the bytes received so far are shown, and the bar is left as
				// it was.
				long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
				
				if (totalBytes > 0)
				{
					episode.showStatusText(TimeFormatter.formatDownloadBytes(context, progressBytes, totalBytes,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					// Maximum and progress are both converted to kilobytes, so the ProgressBar
					// compares values in the same unit.
					int progressKb = TimeFormatter.toKilobytes(progressBytes);
					int totalKb = TimeFormatter.toKilobytes(totalBytes);
					if (episode.downloadProgress == null)
						episode.downloadProgress = (android.widget.ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setMax(totalKb);
						episode.downloadProgress.setProgress(progressKb);
						// The bar hides itself once progress reaches the total. For example, 2048
						// of 2048 KB gives GONE, while 1024 of 2048 KB stays VISIBLE.
						episode.downloadProgress.setVisibility(progressKb < totalKb ? View.VISIBLE : View.GONE);
					}
				}
				else
					episode.showStatusText(TimeFormatter.formatDownloadBytes(context, progressBytes,
							context.getString(R.string.downloading_x_bytesize)));
				
				// Menu items are refreshed on each progress event; updateDownloadMenuItems
				// rebuilds the menu only when a visibility actually changes.
				episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(intentAction))
		{
			String origFileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (origFileName != null && origFileName.length() > 0 &&
				origFileName.equals(episode.getCurrentFileUrl()))
			{
				// A cancelled download shows the CANCELLED label and hides the bar, so no partial
				// progress stays on screen.
				episode.updateStatusText(CacheStatus.CANCELLED);
				
				if (episode.downloadProgress == null)
					episode.downloadProgress = (android.widget.ProgressBar)episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);
				
				episode.updateDownloadMenuItems();
			}
		}
		else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(intentAction))
		{
			String origFileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (origFileName != null && origFileName.length() > 0 &&
				origFileName.equals(episode.getCurrentFileUrl()))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				
				// A non-empty message from the downloader is shown inside error_message; otherwise
				// the generic ERROR label is used.
				if (errorMessage != null && errorMessage.length() > 0)
					episode.showStatusText(context.getString(R.string.error_message, errorMessage));
				else
					episode.updateStatusText(CacheStatus.ERROR);
				
				if (episode.downloadProgress == null)
					episode.downloadProgress = (android.widget.ProgressBar)episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);

				episode.updateDownloadMenuItems();
			}
		}
	}
}
