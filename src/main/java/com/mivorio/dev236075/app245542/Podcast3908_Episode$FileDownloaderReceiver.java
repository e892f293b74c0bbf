/*
 * Listens for FileDownloader broadcasts about the shown episode's download and reflects them on
 * the episode screen. Progress events rewrite the status line and drive the download bar, scaled
 * to kilobytes; cancel and error events set the matching status and hide the bar. Each event is
 * matched to the shown track by comparing FROM_URI with getCurrentUri(), and each handled event
 * ends by refreshing the download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3908_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver updates; its downloadProgress field is shared with the cache
     * receiver.
     */
    final Podcast3908_Episode episode;


    public Podcast3908_Episode$FileDownloaderReceiver(Podcast3908_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // Null or empty URIs are skipped so they cannot match the empty string getCurrentUri()
            // returns when nothing is shown.
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    // Update the status

                    long downloadedBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
                    // TOTAL_BYTES defaults to 0, meaning the size is unknown, which selects the
                    // branch without a maximum.
                    long maxBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);

                    {
                        if (maxBytes > 0L) {
                            String message = TimeFormatter.formatProgress(context, downloadedBytes, maxBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                            episode.setStatusMessage(message);

                            // Byte counts are long but ProgressBar takes int max and progress, so
                            // both values are converted to kilobytes first.
                            int progress = TimeFormatter.toKilobytes(downloadedBytes);
                            int max = TimeFormatter.toKilobytes(maxBytes);


                            if (episode.downloadProgress == null) {
                                episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                            }
                            if (episode.downloadProgress != null) {
                                episode.downloadProgress.setMax(max);
                                episode.downloadProgress.setProgress(progress);
                                // The bar hides itself once progress reaches max: 10240 of 10240
                                // KB gives GONE, 5120 of 10240 stays VISIBLE.
                                episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                            }
                        } else {
                            // Without a total only the downloaded amount is reported and the bar
                            // is left as it was.
                            String message = TimeFormatter.formatProgress(context, downloadedBytes, context.getString(R.string.downloading_x_bytesize));
                            episode.setStatusMessage(message);
                        }
                    }
                    // Refreshing here keeps the download, cancel and delete items in step with the
                    // cache state while bytes arrive.
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    episode.setStatusText(CacheStatus.CANCELLED);
                    // Same lazy lookup as in the other branches; a missing view leaves the field
                    // null and the hide is skipped.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    // A non-empty ERROR_MESSAGE is formatted into the error string; otherwise the
                    // generic ERROR label is shown.
                    if (message != null && message.length() > 0) {
                        episode.setStatusMessage(context.getString(R.string.error_message, message));
                    } else {
                        episode.setStatusText(CacheStatus.ERROR);
                    }
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuVisibility();
                }
            }
        }
    }
}
