/*
 * Reflects a download's progress, cancellation and errors on the Episode screen. Each handled
 * action compares its FROM_URI extra with the episode's current URI and ignores other episodes. A
 * match updates the status text and the download progress bar, which is looked up lazily and kept
 * in the activity's field. The branch then recomputes the options-menu visibility.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3895_Episode$FileDownloaderReceiver extends BroadcastReceiver {

    /**
     * The activity that this receiver updates; set once by the constructor.
     */
    final Podcast3895_Episode episode;

    public Podcast3895_Episode$FileDownloaderReceiver(Podcast3895_Episode activity) {
        episode = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // An empty or null URI never matches, even when the activity has no track and
            // getCurrentUri returns "".
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
                long currentBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
                // Both byte counts default to 0, and a total of 0 or less is treated as an unknown
                // size, so only the bytes received so far are shown.
                long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
                if (totalBytes > 0L) {
                    String downloadStatus = TimeFormatter.formatDownloadProgress(context, currentBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.showStatusText(downloadStatus);

                    // Both counts are converted with the same bytesToProgress function, so the
                    // bar's maximum and its progress share one scale.
                    int currentProgress = TimeFormatter.bytesToProgress(currentBytes);
                    int totalProgress = TimeFormatter.bytesToProgress(totalBytes);
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(totalProgress);
                        episode.downloadProgress.setProgress(currentProgress);
                        // The bar is visible only while the converted progress is below the
                        // maximum; once the two values are equal, for example at the last chunk,
                        // it is hidden.
                        episode.downloadProgress.setVisibility((currentProgress < totalProgress) ? View.VISIBLE : View.GONE);
                    }
                } else {
                    String downloadStatus = TimeFormatter.formatDownloadSize(context, currentBytes, context.getString(R.string.downloading_x_bytesize));
                    episode.showStatusText(downloadStatus);
                }
                episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
                episode.showStatus(CacheStatus.CANCELLED);
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    // No further progress arrives after a cancel, so the bar is hidden and not
                    // left at its last value.
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
                String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    // A non-empty message is inserted into the error_message string; otherwise the
                    // generic ERROR status label is shown.
                    episode.showStatusText(context.getString(R.string.error_message, message));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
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

} // class Podcast3895_Episode$FileDownloaderReceiver
