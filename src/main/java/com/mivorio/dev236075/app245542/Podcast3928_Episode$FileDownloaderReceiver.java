/*
 * Turns download progress, cancellation and failure broadcasts about the episode screen's current
 * file into status text and a determinate download bar. Broadcasts about other URIs are ignored.
 * Each handled action ends by refreshing the options menu so the download, cancel and delete
 * entries follow the new cache state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3928_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast3928_Episode episode;

	public Podcast3928_Episode$FileDownloaderReceiver(Podcast3928_Episode ctx) {
		super();
		this.episode = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				long downloaded = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);

				// A total of 0 or less means the size is unknown, so only the downloaded byte
				// count is shown and the bar is left untouched.
				if (total > 0) {
					episode.setStatusMessage(TimeFormatter.formatByteProgress(context, downloaded, total, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both counts go through the same conversion so the bar's max and progress
					// share one scale that fits ProgressBar's int values.
					int intDownloaded = TimeFormatter.toProgressValue(downloaded);
					int intTotal = TimeFormatter.toProgressValue(total);
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(intTotal);
						episode.downloadProgress.setProgress(intDownloaded);
						// The bar stays visible while bytes remain and hides when downloaded
						// reaches total; for example 5 of 10 keeps it shown and 10 of 10 hides it.
						episode.downloadProgress.setVisibility(intDownloaded < intTotal ? View.VISIBLE : View.GONE);
					}
				} else {
					episode.setStatusMessage(TimeFormatter.formatByteSize(context, downloaded, context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				episode.updateStatus(CacheStatus.CANCELLED);
				// Looked up lazily, since no progress broadcast may have fetched the bar yet; a
				// missing view leaves it null and skips the hiding.
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
				String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty message from the downloader is shown in the error_message template;
				// otherwise the generic ERROR label appears.
				if (message != null && message.length() > 0)
					episode.setStatusMessage(context.getString(R.string.error_message, message));
				else
					episode.updateStatus(CacheStatus.ERROR);
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
	}
}
