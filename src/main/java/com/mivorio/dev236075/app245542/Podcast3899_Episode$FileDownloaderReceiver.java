/*
 * Turns file-downloader broadcasts for the shown episode into status text, a download progress bar
 * and menu visibility. Each branch first matches the FROM_URI extra against the episode's current
 * URL, so downloads of other episodes leave the screen untouched.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3899_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast3899_Episode episode;

    public Podcast3899_Episode$FileDownloaderReceiver(Podcast3899_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);

                // A total of 0 means the size is unknown, so only the byte count is shown and the
                // progress bar is left as it was. With a known total, both values go through
                // toProgressValue before reaching showDownloadProgress, which hides the bar once
                // progress reaches total.
                if (totalBytes > 0) {
                    episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));

                    int progress = TimeFormatter.toProgressValue(progressBytes);
                    int total = TimeFormatter.toProgressValue(totalBytes);
                    episode.showDownloadProgress(progress, total);
                } else {
                    episode.setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }

                // Runs in both cases so that the download, cancel and delete entries follow the
                // cache state as bytes arrive.
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.showStatus(CacheStatus.CANCELLED);
                episode.hideDownloadProgress();
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");

                // A non-empty message replaces the generic ERROR label.
                if (errorMsg != null && errorMsg.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorMsg));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }

                // Cancel and error both hide the bar, so a half-filled bar is not left on screen.
                episode.hideDownloadProgress();
                episode.updateMenuItems();
            }
        }
    }
}
