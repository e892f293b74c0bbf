/*
 * Shows FileDownloader progress, cancellation and errors for the episode's current track. Each
 * branch drops broadcasts whose FROM_URI is not the episode's current file. It then updates the
 * status text and the shared download progress bar, and calls updateMenuItems so the download,
 * cancel and delete entries follow the new state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3914_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Activity whose status text, progress bar and menus this receiver updates.
	 */
	final Podcast3914_Episode episode;
	
	public Podcast3914_Episode$FileDownloaderReceiver(Podcast3914_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Handle intents broadcast by the downloader service.
		final String action = intent.getAction();

		String fromUri;
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
			fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				long bytesRead = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long bytesTotal = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
				// A total of 0 or less means the size is unknown, so only the bytes read are shown
				// and the bar is left as it is.
				if (bytesTotal > 0) {
					episode.setStatusText(TimeFormatter.formatByteProgress(context, bytesRead, bytesTotal, context.getString(R.string.downloading_x_of_y_bytesize)));
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						// Max and progress are both converted with toProgressUnits so they share
						// one scale. Once the converted read count reaches the converted total,
						// the bar is hidden instead of shown full.
						episode.downloadProgress.setMax(TimeFormatter.toProgressUnits(bytesTotal));
						episode.downloadProgress.setProgress(TimeFormatter.toProgressUnits(bytesRead));
						episode.downloadProgress.setVisibility(TimeFormatter.toProgressUnits(bytesRead) < TimeFormatter.toProgressUnits(bytesTotal) ? View.VISIBLE : View.GONE);
					}
				} else {
					episode.setStatusText(TimeFormatter.formatByteCount(context, bytesRead, context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
			fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				episode.setPlaybackStatus(CacheStatus.CANCELLED);
				// Cancel and error both hide the bar, so a partial bar does not stay on screen
				// after the download ends.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
			fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFile())) {
				// Update the status with the error message, if there is one.
				String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// With no message text, the generic ERROR label is shown instead.
				if (error != null && error.length() > 0) {
					episode.setStatusText(context.getString(R.string.error_message, error));
				} else {
					episode.setPlaybackStatus(CacheStatus.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
	}
}
