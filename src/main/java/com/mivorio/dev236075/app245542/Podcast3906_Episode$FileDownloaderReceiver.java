/*
 * Mirrors the file downloader's progress, cancel and error broadcasts for the shown episode into
 * the status text, the download progress bar and the download menu items. Each branch first
 * ignores broadcasts whose FROM_URI is missing, empty or for another file. Each branch ends with
 * updateDownloadItems so the menu follows the new cache state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3906_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Activity whose views this receiver changes; set once in the constructor.
     */
    final Podcast3906_Episode episode;

    public Podcast3906_Episode$FileDownloaderReceiver(Podcast3906_Episode podcast3906_Episode) {
        super();
        episode = podcast3906_Episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
                long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
                // A known total gives the "x of y" text and a scaled bar; TOTAL_BYTES defaults to
                // 0 when absent, which selects the size-only text below.
                if (totalBytes > 0) {
                    String sizeText = TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.setStatusText(sizeText);
                    // Both counts pass through the same toProgressUnits conversion, so progress
                    // and max stay comparable as the ints ProgressBar needs.
                    int progress = TimeFormatter.toProgressUnits(progressBytes);
                    int max = TimeFormatter.toProgressUnits(totalBytes);
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(max);
                        episode.downloadProgress.setProgress(progress);
                        // The bar hides itself once progress reaches max: 5 of 5 units gives GONE,
                        // while 3 of 5 gives VISIBLE.
                        episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // With an unknown length only the bytes received so far are shown, and the bar
                    // is left as it was.
                    String sizeText = TimeFormatter.formatSize(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
                    episode.setStatusText(sizeText);
                }
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
                episode.updateStatusText(CacheStatus.CANCELLED);
                // Cancelling hides the bar, looking it up first if it has not been cached yet.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
                String exceptionMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A missing or empty message falls back to the generic ERROR label; otherwise the
                // message is inserted into error_message.
                if (exceptionMessage == null || exceptionMessage.length() <= 0) {
                    episode.updateStatusText(CacheStatus.ERROR);
                } else {
                    episode.setStatusText(context.getString(R.string.error_message, exceptionMessage));
                }
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
            }
        }
    }
}
