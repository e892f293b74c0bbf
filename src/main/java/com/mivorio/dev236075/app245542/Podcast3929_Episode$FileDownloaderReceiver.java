/*
 * Turns FileDownloader broadcasts about the episode's current track into status text, progress bar
 * changes and a download menu refresh. PROGRESS shows an "x of y" byte text when a total size is
 * known and an "x" text otherwise. It scales both byte counts before setting the bar. CANCELLED
 * and ERROR show their status, hide the bar and refresh the menu. Intents whose FROM_URI is null,
 * empty or another track's URL are ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3929_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast3929_Episode episode;

    public Podcast3929_Episode$FileDownloaderReceiver(Podcast3929_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);

                    // A total of 0 or less counts as an unknown size, so only the downloaded
                    // amount is shown and the bar is left as it was.
                    if (totalBytes > 0) {
                        episode.showStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

                        // Both counts go through the same scaleBytes call because the extras are
                        // long while ProgressBar takes int progress and max.
                        int progress = TimeFormatter.scaleBytes(progressBytes);
                        int max = TimeFormatter.scaleBytes(totalBytes);

                        if (episode.downloadProgress == null) {
                            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                        }
                        if (episode.downloadProgress != null) {
                            episode.downloadProgress.setMax(max);
                            episode.downloadProgress.setProgress(progress);
                            // The bar stays visible while progress is below max and hides once
                            // progress reaches max, e.g. 512 of 512 after scaling.
                            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                        }
                    }
                    else {
                        episode.showStatusText(TimeFormatter.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                    }

                    // Refreshed on every progress broadcast so the download and cancel items
                    // follow the cache state as it changes.
                    episode.updateDownloadMenu();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    episode.showCacheStatus(CacheStatus.CANCELLED);

                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }

                    episode.updateDownloadMenu();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    // Same message rule as the cache receiver's ERROR branch: a non-empty message
                    // goes into error_message, otherwise the ERROR label is shown.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.showStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else {
                        episode.showCacheStatus(CacheStatus.ERROR);
                    }

                    // The bar field is shared with the cache receiver and filled lazily by
                    // whichever receiver needs it first.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }

                    episode.updateDownloadMenu();
                }
            }
        }
    }
}
