/*
 * Shows file downloader progress on one episode screen. Each broadcast is ignored unless its
 * FROM_URI extra is non-empty and equals the screen's current track URL. Progress updates the
 * status text and the download bar. Cancel and error hide the bar and set a status. Every handled
 * event re-evaluates the options menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3904_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast3904_Episode episode;

    public Podcast3904_Episode$FileDownloaderReceiver(Podcast3904_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
                long position = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
                long total = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
                // When the total is unknown (0 or missing), only the byte count received is shown
                // and the bar is left as it was.
                if (total > 0L) {
                    String msg = FormatHelper.formatBytesProgress(context, position, total, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.setStatusText(msg);
                    // Both byte counts are converted before they reach the bar.
                    // setDownloadProgress hides the bar once progress reaches max, e.g. when both
                    // convert to the same value.
                    Podcast3904_Episode.setDownloadProgress(episode, FormatHelper.toProgressValue(position), FormatHelper.toProgressValue(total));
                }
                else {
                    String msg = FormatHelper.formatBytesCount(context, position, context.getString(R.string.downloading_x_bytesize));
                    episode.setStatusText(msg);
                }
                // The download state can move between QUEUED and DOWNLOADING here, which changes
                // which menu items show.
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
                Podcast3904_Episode.showCacheStatus(episode, CacheStatus.CANCELLED);
                Podcast3904_Episode.resetDownloadProgress(episode);
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    // The service's message is put into the error_message string. Without a
                    // message, the generic ERROR label is shown instead.
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else {
                    Podcast3904_Episode.showCacheStatus(episode, CacheStatus.ERROR);
                }
                // The bar is hidden in both error cases, after the status has been set.
                Podcast3904_Episode.resetDownloadProgress(episode);
                episode.updateMenuItems();
            }
        }
    }

}
