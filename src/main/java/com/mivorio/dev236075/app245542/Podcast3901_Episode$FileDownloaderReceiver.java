/*
 * Shows FileDownloader broadcasts for the episode's current URI on its screen. PROGRESS formats
 * byte counts into the status text and, when the total size is known, drives the download progress
 * bar. CANCELLED and ERROR set the matching status and hide that bar. Each matching branch ends
 * with updateMenuItems, so the download, cancel and delete items follow the new state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3901_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast3901_Episode episode;

	public Podcast3901_Episode$FileDownloaderReceiver(
			Podcast3901_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String downloadUrl =
						intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			// Broadcasts for other URIs are ignored, and so are empty URIs that would equal
			// getCurrentUri's empty fallback.
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUri())) {
				long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
				// A total of 0, which is also the default when the extra is missing, means the
				// size is unknown. Only the downloaded amount is then shown, and the bar is left
				// as it was.
				if (totalBytes > 0) {
					episode.setStatus(TimeFormatter.formatByteProgress(context, 
							progressBytes, 
							totalBytes, 
							context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both byte counts pass through the same scaleBytes before reaching the
					// int-based ProgressBar, so progress and max share one unit.
					int progress = TimeFormatter.scaleBytes(progressBytes);
					int max = TimeFormatter.scaleBytes(totalBytes);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(progress);
						// The bar hides itself once scaled progress reaches max. For example, 10
						// of 10 is GONE while 9 of 10 stays VISIBLE.
						episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
					}
				} else {
					episode.setStatus(TimeFormatter.formatBytes(context, 
							progressBytes, 
							context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String downloadUrl =
						intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUri())) {
				episode.setStatusText(CacheStatus.CANCELLED);
				// The bar is found on first use and cached on the episode, where the audio-cache
				// receiver uses it as well.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
			String downloadUrl =
						intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (downloadUrl != null && downloadUrl.length() > 0 && downloadUrl.equals(episode.getCurrentUri())) {
				String errorMessage =
							intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty service message is formatted into error_message; otherwise the
				// generic ERROR text is shown.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.setStatus(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.setStatusText(CacheStatus.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
	}
	
}
