/*
 * Mirrors the file downloader's broadcasts in the episode screen. Progress updates the status text
 * and the download progress bar, while cancellation and errors show a status and hide the bar.
 * Each branch first requires the FROM_URI extra to equal the current track's URI, so downloads of
 * other episodes are ignored. Each matching branch ends by refreshing the download-related menu
 * items. The progress bar is found lazily and kept in the activity's field, shared with the cache
 * receiver.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast3925_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    /**
     * The screen this receiver updates, set once in the constructor.
     */
    final Podcast3925_Episode activity;
    
    public Podcast3925_Episode$FileDownloaderReceiver(final Podcast3925_Episode activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // An empty URI is rejected because getTrackUri returns an empty string when no track
            // is shown, which would otherwise match.
            if (stringExtra != null && stringExtra.length() > 0 && stringExtra.equals(this.activity.getTrackUri())) {
                final long longExtra = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
                final long longExtra2 = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
                // A known total allows an "x of y" message and a sized bar. A total of 0 (unknown
                // length, or the extra missing) falls back to the size-only message, and the bar
                // is left as it was.
                if (longExtra2 > 0L) {
                    this.activity.showStatusMessage(TimeFormatter.formatProgress(context, longExtra, longExtra2, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Both byte counts go through the same toProgressValue conversion, so progress
                    // and max stay on one scale. ProgressBar takes int values, not longs.
                    final int progress = TimeFormatter.toProgressValue(longExtra);
                    final int max = TimeFormatter.toProgressValue(longExtra2);
                    if (this.activity.downloadProgress == null) {
                        this.activity.downloadProgress = (ProgressBar)this.activity.findViewById(R.id.download_progress);
                    }
                    if (this.activity.downloadProgress != null) {
                        this.activity.downloadProgress.setMax(max);
                        this.activity.downloadProgress.setProgress(progress);
                        final ProgressBar downloadProgress = this.activity.downloadProgress;
                        int visibility;
                        // The bar stays visible (0) while progress is below max and is removed (8)
                        // once they meet. For example, 5 of 10 keeps it shown and 10 of 10 hides
                        // it.
                        if (progress < max) {
                            visibility = 0;
                        }
                        else {
                            visibility = 8;
                        }
                        downloadProgress.setVisibility(visibility);
                    }
                }
                else {
                    this.activity.showStatusMessage(TimeFormatter.formatSize(context, longExtra, context.getString(R.string.downloading_x_bytesize)));
                }
                this.activity.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (stringExtra2 != null && stringExtra2.length() > 0 && stringExtra2.equals(this.activity.getTrackUri())) {
                this.activity.showStatus(CacheStatus.CANCELLED);
                if (this.activity.downloadProgress == null) {
                    this.activity.downloadProgress = (ProgressBar)this.activity.findViewById(R.id.download_progress);
                }
                if (this.activity.downloadProgress != null) {
                    this.activity.downloadProgress.setVisibility(8);
                }
                this.activity.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (stringExtra3 != null && stringExtra3.length() > 0 && stringExtra3.equals(this.activity.getTrackUri())) {
                final String stringExtra4 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A non-empty message is shown through the error_message format string. Otherwise
                // the generic ERROR label is used.
                if (stringExtra4 != null && stringExtra4.length() > 0) {
                    this.activity.showStatusMessage(context.getString(R.string.error_message, stringExtra4));
                }
                else {
                    this.activity.showStatus(CacheStatus.ERROR);
                }
                // After an error the bar is hidden the same way as after a cancel, looked up first
                // if no earlier event found it.
                if (this.activity.downloadProgress == null) {
                    this.activity.downloadProgress = (ProgressBar)this.activity.findViewById(R.id.download_progress);
                }
                if (this.activity.downloadProgress != null) {
                    this.activity.downloadProgress.setVisibility(8);
                }
                this.activity.updateMenuItems();
            }
        }
    }
}
