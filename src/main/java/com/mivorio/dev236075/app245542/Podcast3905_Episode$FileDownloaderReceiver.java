/*
 * Relays downloader broadcasts that concern the episode screen's current url: byte progress,
 * cancellation and errors. Progress updates the status text and a progress bar scaled in
 * kilobytes, while cancel and error hide that bar. Every handled branch ends by recomputing the
 * options menu, so the download, cancel and delete items follow the new state. Broadcasts for any
 * other url, or without a url, are dropped.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3905_Episode$FileDownloaderReceiver extends BroadcastReceiver {

    final Podcast3905_Episode episode;

    public Podcast3905_Episode$FileDownloaderReceiver(Podcast3905_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String url =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // Empty urls are rejected before the comparison because getCurrentUri returns an empty
            // string when no track is shown.
            if (url != null && url.length() > 0) {
                final String currentUri = episode.getCurrentUri();
                if (url.equals(currentUri)) {
                    final long position = intent.getLongExtra(
                        "com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
                    final long total = intent.getLongExtra(
                        "com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
                    // A known total gives the "x of y" text and a progress bar. A total of zero or
                    // an absent TOTAL_BYTES extra gives only the byte count so far, and the bar
                    // keeps whatever it last showed.
                    if (total > 0) {
                        String done = TimeFormatter.formatProgress(
                            context, position, total,
                            context.getString(R.string.downloading_x_of_y_bytesize));
                        episode.setStatusText(done);
                        // Both byte counts pass through toKilobytes before becoming progress and
                        // max; updateDownloadProgress hides the bar once progress reaches max.
                        Podcast3905_Episode.updateDownloadProgress(episode,
                            TimeFormatter.toKilobytes(position),
                            TimeFormatter.toKilobytes(total));
                    } else {
                        episode.setStatusText(
                            TimeFormatter.formatSize(
                                context, position, context.getString(R.string.downloading_x_bytesize)));
                    }
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED"
            .equals(action)) {
            final String url =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(episode.getCurrentUri())) {
                Podcast3905_Episode.showStatus(episode, CacheStatus.CANCELLED);
                // A cancelled download will not advance the bar any further, so the bar is hidden
                // together with the CANCELLED label.
                Podcast3905_Episode.hideDownloadProgress(episode);
                episode.updateMenuItems();
            }
        } 
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR"
            .equals(action)) {
            final String url =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(episode.getCurrentUri())) {
                final String errorMessage = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A non-empty message from the broadcast is formatted into error_message; a
                // missing or empty one shows the generic ERROR label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText(
                        context.getString(R.string.error_message, errorMessage));
                } else {
                    Podcast3905_Episode.showStatus(episode, CacheStatus.ERROR);
                }
                // The bar is hidden after the error text is set, so a failed download leaves no
                // stale progress behind.
                Podcast3905_Episode.hideDownloadProgress(episode);
                episode.updateMenuItems();
            }
        }
    }
}
