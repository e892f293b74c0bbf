/*
 * Reacts to file-downloader broadcasts by turning byte counts into the status text and the
 * download progress bar, and hides the bar when a download is cancelled or fails. Each branch acts
 * only when the broadcast's FROM_URI matches the URL of the shown track. Each branch ends with
 * updateDownloadItems, so the download, cancel and delete menu entries follow the new state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3932_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast3932_Episode episode;

    public Podcast3932_Episode$FileDownloaderReceiver(Podcast3932_Episode podcast3932_episode) {
		episode = podcast3932_episode;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String trackUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // The length check keeps an empty extra from matching the empty string that
            // getCurrentUrl returns when no track is selected.
            if (trackUrl != null && trackUrl.length() > 0 && trackUrl.equals(episode.getCurrentUrl())) {
                long downloadedBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
                // A total of 0, the default when the extra is missing, means the size is unknown,
                // so only the downloaded amount is shown and the bar is left as it was.
                if (totalBytes > 0) {
                    episode.setStatusText(FormatUtils.formatBytes(context, downloadedBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both long byte counts go through scaleBytes before they reach the bar, whose
                    // max and progress are ints.
                    int progress = FormatUtils.scaleBytes(downloadedBytes);
                    int max = FormatUtils.scaleBytes(totalBytes);
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(max);
                        episode.downloadProgress.setProgress(progress);
                        // The bar hides itself once the scaled progress is no longer below the
                        // scaled max, for example when both equal the same value at the end of a
                        // download.
                        episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                    }
                }
                else {
                    episode.setStatusText(FormatUtils.formatBytes(context, downloadedBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String trackUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (trackUri != null && trackUri.length() > 0 && trackUri.equals(episode.getCurrentUrl())) {
                episode.showStatus(CacheStatus.CANCELLED);
                // The bar is looked up lazily because onCreate does not fetch it; if the view is
                // missing, the hide step is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
            String trackUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (trackUri != null && trackUri.length() > 0 && trackUri.equals(episode.getCurrentUrl())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A non-empty message from the downloader is shown through the error_message
                // format string; otherwise the generic ERROR label is used.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
            }
        }
    }
}
