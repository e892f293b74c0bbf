/*
 * Shows file-download progress for the episode activity's current item. PROGRESS broadcasts become
 * a status string and a kilobyte-based progress bar, while CANCELLED and ERROR hide the bar and
 * set a status. Each matching branch first compares the FROM_URI extra with getCurrentFile(), and
 * ends with updateDownloadMenu so the options menu follows the new download state. Other actions
 * fall through to the final return without effect.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3935_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast3935_Episode これ;

    public Podcast3935_Episode$FileDownloaderReceiver(Podcast3935_Episode episode) {
        super();
        this.これ = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getAction();
        if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(str)) {
            str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (str != null) {
                // A null URI skips the whole branch, and an empty one returns early.
                // getCurrentFile() yields "" when nothing is shown, so an empty URI must not be
                // compared with it.
                if (str.length() <= 0) {
                    return;
                }

                if (!str.equals(this.これ.getCurrentFile())) {
                    return;
                }
                long loaded = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
                // A total of 0 or less means the size is unknown. In that case only the loaded
                // byte count is formatted, and the progress bar is left as it was.
                if (total > 0) {
                    String percentage = FormatUtils.formatProgress(context, loaded, total, context.getString(R.string.downloading_x_of_y_bytesize));
                    this.これ.setStatus(percentage);
                    // ProgressBar takes int values, so both byte counts pass through
                    // FormatUtils.toKilobytes before they are used for setMax and setProgress.
                    int progress = FormatUtils.toKilobytes(loaded);
                    int max = FormatUtils.toKilobytes(total);
                    if (this.これ.downloadProgress == null) {
                        this.これ.downloadProgress = (ProgressBar) this.これ.findViewById(R.id.download_progress);
                    }

                    if (this.これ.downloadProgress != null) {
                        this.これ.downloadProgress.setMax(max);
                        this.これ.downloadProgress.setProgress(progress);
                    }

                    if (this.これ.downloadProgress != null) {
                        int visibility;
                        // The bar hides once progress reaches max. For example, 2048 of 2048 gives
                        // GONE, while 1024 of 2048 stays VISIBLE.
                        if (progress >= max) { visibility = View.GONE; } else visibility = View.VISIBLE;
                        this.これ.downloadProgress.setVisibility(visibility);
                    }
                } else {
                    String captura = FormatUtils.formatProgress(context, loaded, context.getString(R.string.downloading_x_bytesize));
                    this.これ.setStatus(captura);
                }

                this.これ.updateDownloadMenu();
            }
        } else {
            if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(str)) {
                str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (str != null) {
                    if (str.length() > 0) {
                        if (str.equals(this.これ.getCurrentFile())) {
                            // A cancelled download sets the CANCELLED label and hides the bar (8
                            // is View.GONE). The bar is looked up first if it was never found.
                            this.これ.updateStatus(CacheStatus.CANCELLED);
                            if (this.これ.downloadProgress == null) {
                                this.これ.downloadProgress = (ProgressBar) this.これ.findViewById(R.id.download_progress);
                            }

                            if (this.これ.downloadProgress != null) {
                                this.これ.downloadProgress.setVisibility(8);
                            }

                            this.これ.updateDownloadMenu();
                        }
                    }
                }
            } else {

                if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(str)) {
                    str = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                    if (str != null) {
                        if (str.length() > 0) {
                            if (str.equals(this.これ.getCurrentFile())) {
                                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                                // A non-empty ERROR_MESSAGE is shown through the error_message
                                // format string; otherwise the CacheStatus.ERROR label is used. In
                                // both cases the bar is then hidden.
                                if (errorMessage != null && errorMessage.length() > 0) {
                                    this.これ.setStatus(context.getString(R.string.error_message, new Object[]{errorMessage}));
                                } else {
                                    this.これ.updateStatus(CacheStatus.ERROR);
                                }

                                if (this.これ.downloadProgress == null) {
                                    this.これ.downloadProgress = (ProgressBar) this.これ.findViewById(R.id.download_progress);
                                }

                                if (this.これ.downloadProgress != null) {
                                    this.これ.downloadProgress.setVisibility(8);
                                }

                                this.これ.updateDownloadMenu();
                            }
                        }
                    }
                }
            }
        }

        return;
    }
}
