/*
 * Turns file-downloader broadcasts into progress, cancel and error feedback on the episode screen,
 * and acts only when the broadcast's source URI equals the episode's current URI. Progress with a
 * known total updates the status line and a download bar, both counts mapped through
 * TimeFormatter.toProgress, and hides the bar once progress reaches the total. With no total, only
 * the received byte count is shown. Cancel and error both hide the bar, and each handled branch
 * ends with updateMenuVisibility so the download, cancel and delete items follow the new cache
 * state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3903_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Activity whose status line, download bar and menu state this receiver updates.
     */
    final Podcast3903_Episode episode;

    public Podcast3903_Episode$FileDownloaderReceiver(Podcast3903_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUrlText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // Empty or missing URIs are dropped first, so they cannot match the empty string that
            // getCurrentUri returns when no item is shown.
            if (fromUrlText != null && fromUrlText.length() > 0) {
                if (fromUrlText.equals(episode.getCurrentUri())) {
                    // Both byte counts default to 0 when the extra is missing.
                    long progress = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
                    long maxProgress = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);

                    // A total of 0 means the length is unknown, so the else branch formats only
                    // the bytes received so far.
                    if (maxProgress > 0) {
                        episode.setStatusText(TimeFormatter.formatProgress(context, progress, maxProgress, context.getString(R.string.downloading_x_of_y_bytesize)));

                        // Both counts pass through the same toProgress mapping before reaching the
                        // int-based ProgressBar, so max and progress stay on one scale.
                        int progressUnits = TimeFormatter.toProgress(progress);
                        int maxProgressUnits = TimeFormatter.toProgress(maxProgress);

                        // The bar is looked up once and cached on the episode, and the same field
                        // is shared with the cache receiver.
                        if (episode.downloadProgress == null) {
                            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                        }
                        if (episode.downloadProgress != null) {
                            episode.downloadProgress.setMax(maxProgressUnits);
                            episode.downloadProgress.setProgress(progressUnits);
                            // The bar stays visible while the mapped progress is below the max and
                            // hides once it reaches the max.
                            episode.downloadProgress.setVisibility(progressUnits < maxProgressUnits ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        episode.setStatusText(TimeFormatter.formatProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUrlText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUrlText != null && fromUrlText.length() > 0) {
                if (fromUrlText.equals(episode.getCurrentUri())) {
                    // The status is set before the bar is hidden and the menu is refreshed, and
                    // the same order is used in the error branch.
                    episode.showStatus(CacheStatus.CANCELLED);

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
            String fromUrlText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUrlText != null && fromUrlText.length() > 0) {
                if (fromUrlText.equals(episode.getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    // A non-empty message is wrapped in the error string; otherwise the generic
                    // ERROR status text is shown.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusText(context.getString(R.string.error_message, errorMessage));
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
    }
}
