/*
 * Turns FileDownloader broadcasts about the shown track's URL into status text, download progress
 * and menu updates on the episode screen. A progress message shows "x of y" text and a progress
 * bar when the total size is known. When the size is unknown it shows only a byte count.
 * Cancellation and errors hide the bar and refresh the menu. Broadcasts about any other URL, or
 * with no URL, are ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3939_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast3939_Episode episode;

    public Podcast3939_Episode$FileDownloaderReceiver(Podcast3939_Episode episode) {
        this.episode = episode;
    }

    // -------------------------------------------------------
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Actions that no branch names fall through without any update.
        String action = intent.getAction();
        if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // The URL must be non-empty and equal the shown track's URL. With no track shown,
            // getCurrentUrl returns an empty string, which never passes.
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
                // Missing counts read as 0. A total of 0 or less is treated as an unknown size.
                long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
                if(totalBytes > 0) {
                    // Total size known
                    episode.setStatusMessage(TimeFormatter.formatByteProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both counts go through the same bytesToProgress conversion, so progress and
                    // max share one scale. updateDownloadProgress hides the bar once progress
                    // reaches max.
                    int progress = TimeFormatter.bytesToProgress(progressBytes);
                    int max = TimeFormatter.bytesToProgress(totalBytes);
                    episode.updateDownloadProgress(progress, max);
                } else {
                    // Total size unknown
                    episode.setStatusMessage(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
                }
                // The menu is refreshed on every progress message, so the Download and Cancel
                // items follow the cache state while it changes.
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.showStatus(CacheStatus.CANCELLED);
                episode.hideDownloadProgress();
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if(errorMessage != null && errorMessage.length() > 0) {
                    // A non-empty message is formatted into error_message. Otherwise the generic
                    // ERROR label is shown.
                    episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }

                // The bar is hidden after either kind of error text.
                episode.hideDownloadProgress();
                episode.updateMenuItems();
            }
        }
    }
}
