/*
 * Shows the file downloader's progress, cancellation and errors on the episode screen, for
 * broadcasts whose URI equals the current file. A progress event updates the status text and, when
 * the total size is known, the download progress bar. Cancel and error events hide that bar. Each
 * handled event ends with updateMenuItems, so the download, cancel and delete items follow the new
 * state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3893_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast3893_Episode episode;
	public Podcast3893_Episode$FileDownloaderReceiver(Podcast3893_Episode pEpisodeActivity) {
		super();
		episode = pEpisodeActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((uri != null) && (uri.length() > 0)
					&& uri.equals(episode.getCurrentFile())) {
				long progress = intent.getLongExtra(
						"com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra(
						"com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);

				// A total of 0 or less means the size is unknown. In that case only the received
				// byte count is shown, and the progress bar is left untouched.
				if (total > 0) {
					episode.setStatusText(TimeFormatter.formatProgress(
							context, progress, total,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					setDownloadProgress(TimeFormatter.formatBytes(progress),
							TimeFormatter.formatBytes(total));
				} else {
					episode.setStatusText(TimeFormatter.formatBytesProgress(
							context, progress,
							context.getString(R.string.downloading_x_bytesize)));
				}

				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((uri != null) && (uri.length() > 0)
					&& uri.equals(episode.getCurrentFile())) {
				episode.setStatus(CacheStatus.CANCELLED);

				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}

				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

			if ((uri != null) && (uri.length() > 0)
					&& uri.equals(episode.getCurrentFile())) {
				String errorString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// An empty or absent ERROR_MESSAGE falls back to the generic ERROR label.
				if ((errorString != null) && (errorString.length() > 0)) {
					episode.setStatusText(context.getString(R.string.error_message, errorString));
				} else {
					episode.setStatus(CacheStatus.ERROR);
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

	/**
	 * Sets the bar's range and value, and hides the bar once progress reaches max. For example,
	 * 500 of 1000 keeps it visible, while 1000 of 1000 and 0 of 0 hide it. The view is found once
	 * and shared with the other receivers through the episode's field.
	 */
	private void setDownloadProgress(int progress, int max) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}

		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility((progress < max) ? View.VISIBLE : View.GONE);
		}
	}
}
