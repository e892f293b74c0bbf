/*
 * Shows file-downloader progress for the episode's current track. PROGRESS broadcasts set the
 * status text and drive the download progress bar; CANCELLED and ERROR set the matching status and
 * hide the bar. Every branch first requires the FROM_URI extra to equal the episode's current URI,
 * and every branch ends by refreshing the menu items so the download, cancel and delete entries
 * follow the new state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3933_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Activity whose status text, progress bar and menu items each branch updates; set once in the
	 * constructor.
	 */
	final Podcast3933_Episode episode;

	public Podcast3933_Episode$FileDownloaderReceiver(Podcast3933_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// Null or empty URIs are ignored before comparing with the current URI.
			if ((fromUri != null) && (fromUri.length() > 0)) {
				String currentUri = episode.getCurrentUri();
				if (fromUri.equals(currentUri)) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
					// A known total drives the bar; when the total is 0 or missing only the bytes
					// received so far are shown as text and the bar is left unchanged.
					if (totalBytes > 0) {
						episode.setStatusText(TimeFormatter.formatByteProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

						// ProgressBar takes int values, so both byte counts go through the same
						// TimeFormatter conversion and keep the same ratio.
						int progress = TimeFormatter.toProgressUnits(progressBytes);
						int totalSize = TimeFormatter.toProgressUnits(totalBytes);
						
			            // The bar is looked up on first need and kept in the episode's field for
			            // later broadcasts.
			            if (episode.downloadProgress == null)
			                episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						if (episode.downloadProgress != null) {
								episode.downloadProgress.setMax(totalSize);
								episode.downloadProgress.setProgress(progress);
								// The bar hides once progress reaches the total: 250 of 500 units
								// stays VISIBLE, 500 of 500 becomes GONE.
								episode.downloadProgress.setVisibility( (progress < totalSize) ? View.VISIBLE : View.GONE);
						}
					}
					else
						episode.setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					
					// Runs for both the known-total and unknown-total cases, so menu visibility
					// tracks every progress step.
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				String currentUri = episode.getCurrentUri();
				if (fromUri.equals(currentUri)) {
					episode.updateStatusText(CacheStatus.CANCELLED);

		            // Hiding the bar here keeps a cancelled download from leaving a partly filled
		            // bar on screen.
		            if (episode.downloadProgress == null)
		                episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
							episode.downloadProgress.setVisibility(View.GONE);
					}
		            
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				String currentUri = episode.getCurrentUri();
				if (fromUri.equals(currentUri)) {
	                String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	                // A non-empty message is shown through the error_message format string;
	                // otherwise the generic ERROR label is used.
	                if ((message != null) && (message.length() > 0))
	                	episode.setStatusText(context.getString(R.string.error_message, message));
	                else
	                	episode.updateStatusText(CacheStatus.ERROR);

		            // Hidden on error for the same reason as on cancel.
		            if (episode.downloadProgress == null)
		                episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
							episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
				}
			}
		}
	}
}
