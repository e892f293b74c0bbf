/*
 * Shows download progress, cancellation and errors from the file downloader on the owning episode
 * screen. Each branch acts only when the FROM_URI extra equals the episode's current URI, and each
 * ends by refreshing the download-related menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3940_Episode$FileDownloaderReceiver
	extends BroadcastReceiver {
    final Podcast3940_Episode episode;

	public Podcast3940_Episode$FileDownloaderReceiver(Podcast3940_Episode episode) {

		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {

                    // Both counts default to 0 when absent.
                    long progress = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);

                    // A total of 0 means the size is unknown. In that case only the byte count is
                    // shown and the download bar is left as it was.
                    if (total > 0) {

                        episode.showStatusMessage(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                        // Both values go through toProgressUnits so the bar's int max and progress
                        // share one unit. updateDownloadProgress hides the bar once progress
                        // reaches max.
                        int sofar_length = TimeFormatter.toProgressUnits(progress);
                        int max_length = TimeFormatter.toProgressUnits(total);

                        Podcast3940_Episode.updateDownloadProgress(episode, sofar_length, max_length);
                    }
                    else {
                        episode.showStatusMessage(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }

                    episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {

                    // Cancellation shows the CANCELLED status and hides the bar.
                    Podcast3940_Episode.displayStatus(episode, CacheStatus.CANCELLED);

                    Podcast3940_Episode.hideDownloadProgress(episode);

                    episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {

                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    // Without a usable message the generic ERROR status is shown instead; the bar
                    // is hidden in both cases.
                    if (errorMessage != null && errorMessage.length() > 0) {

                        String long_message = context.getString(R.string.error_message, errorMessage);
                        episode.showStatusMessage(long_message);
                    }
                    else {
                        Podcast3940_Episode.displayStatus(episode, CacheStatus.ERROR);
                    }

                    Podcast3940_Episode.hideDownloadProgress(episode);

                    episode.updateMenuItems();
                }
            }

	}
}
