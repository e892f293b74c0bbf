/*
 * Receiver for FileDownloader broadcasts on the episode screen. Progress updates the status text
 * and the download bar, while cancel or error hide the bar and set the matching status. All three
 * actions are filtered by comparing FROM_URI with the shown track's URI, and each ends by
 * refreshing the menu items' visibility.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows download progress and failures for the URI of the track currently shown.
 */
public class Podcast3898_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast3898_Episode episode;

	public Podcast3898_Episode$FileDownloaderReceiver(Podcast3898_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String intentAction = intent.getAction();
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				// Missing byte extras read as 0; a missing total sends the broadcast down the
				// unknown-total branch.
				long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
				// With an unknown total (0 or less) only the byte count is shown and the bar is
				// left alone.
				if (totalBytes > 0) {
					episode.setStatusText(TimeFormatter.formatByteProgressOfTotal(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
					// The raw byte counts are turned into ints by formatByteSize before being used
					// as bar values.
					int progress = TimeFormatter.formatByteSize(progressBytes);
					int total = TimeFormatter.formatByteSize(totalBytes);
					if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(total);
						episode.downloadProgress.setProgress(progress);
						// Both bar values come from formatByteSize, and the bar is hidden once
						// progress reaches the total.
						episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
					}
				} else {
					// Shows only the bytes received, and the bar keeps whatever visibility it had.
					episode.setStatusText(TimeFormatter.formatByteProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateMenuItemVisibility();
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				// Cancelling hides the bar so no partial progress stays on screen.
				episode.updateStatusText(CacheStatus.CANCELLED);
				if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItemVisibility();
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(intentAction)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUri()))) {
				String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty message is shown in the formatted error string; an empty or missing
				// one falls back to the ERROR status text.
				if ((error != null) && (error.length() > 0))
					episode.setStatusText(context.getString(R.string.error_message, error));
				else
					episode.updateStatusText(CacheStatus.ERROR);
				if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) {
					// The bar is hidden on error as on cancel, so a failed download leaves no
					// partial bar.
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItemVisibility();
			}
		}
	}

}
