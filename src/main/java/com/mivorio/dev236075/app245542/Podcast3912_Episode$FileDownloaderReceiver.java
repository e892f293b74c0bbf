/*
 * Shows download progress for the episode currently on screen, from broadcasts sent by the file
 * downloader. Each handled action first checks that FROM_URI equals episode.getCurrentFile(), then
 * updates the status text, the lazily looked-up download progress bar and the options menu.
 * PROGRESS shows a byte-count message and a progress bar when the total size is known, and a plain
 * downloaded-size message otherwise; CANCELLED and ERROR hide the bar and set the matching status.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3912_Episode$FileDownloaderReceiver extends BroadcastReceiver {

        final Podcast3912_Episode episode;

        public Podcast3912_Episode$FileDownloaderReceiver(Podcast3912_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String extra;
            String action = intent.getAction();
            if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (extra != null && extra.length() > 0 && extra.equals(episode.getCurrentFile())) {
                    // Both sizes default to 0. A missing TOTAL_BYTES leaves totalSize at 0, so the
                    // else branch shows only the bytes received so far.
                    long size = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
                    long totalSize = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
                    if (totalSize > 0) {
                        episode.showStatus(TimeFormatter.formatDownloadProgress(context, size, totalSize, context.getString(R.string.downloading_x_of_y_bytesize)));
                        // Byte counts are long while ProgressBar takes int, so both counts go
                        // through the same toProgressValue conversion before being used as
                        // progress and maximum.
                        int progress = TimeFormatter.toProgressValue(size);
                        int maxProgress = TimeFormatter.toProgressValue(totalSize);
                        if (episode.downloadProgress == null) {
                            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                        }
                        if (episode.downloadProgress != null) {
                            episode.downloadProgress.setMax(maxProgress);
                            episode.downloadProgress.setProgress(progress);
                            // The bar hides once progress reaches the maximum, e.g. 5000 of 5000
                            // units gives GONE while 2500 of 5000 stays VISIBLE.
                            episode.downloadProgress.setVisibility(progress < maxProgress ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        episode.showStatus(TimeFormatter.formatDownloadedSize(context, size,
                            context.getString(R.string.downloading_x_bytesize)));
                    }
                    // Menu visibility can change during a download, e.g. the cancel item depends
                    // on the DOWNLOADING state.
                    episode.updateMenuItems();
                }
            } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (extra != null && extra.length() > 0 && extra.equals(episode.getCurrentFile())) {
                    episode.setStatusState(CacheStatus.CANCELLED);
                    // The bar is found lazily and hidden because the cancelled download will send
                    // no more progress.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuItems();
                }
            } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (extra != null && extra.length() > 0 && extra.equals(episode.getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    // A non-empty message is inserted into the error_message format string;
                    // otherwise the generic ERROR label is shown.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.showStatus(context.getString(R.string.error_message, errorMessage));
                    } else {
                        episode.setStatusState(CacheStatus.ERROR);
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
    }
