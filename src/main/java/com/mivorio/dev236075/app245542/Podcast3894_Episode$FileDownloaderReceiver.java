/*
 * Reflects file downloader broadcasts on the episode screen, for the track whose URL matches the
 * FROM_URI extra. Progress broadcasts write a "downloading" text and drive the download bar.
 * Cancel and error broadcasts hide the bar and show the matching status. Each handled broadcast
 * ends with a menu refresh, so the download, cancel and delete items follow the download's
 * progress.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3894_Episode$FileDownloaderReceiver extends BroadcastReceiver {
  public Podcast3894_Episode$FileDownloaderReceiver(Podcast3894_Episode episode) {
    this.episode = episode;
  }

  /** The Podcast3894_Episode. */
  final Podcast3894_Episode episode;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
      String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      // The URL must be non-empty and equal to the shown track's URL. getCurrentUrl yields "" when
      // there is no track, so an empty extra can never match.
      if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
        long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
        long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
        // A known total gives an "x of y" text and a filled bar. An unknown total (0 or less)
        // gives only the byte count, and the bar is left as it was.
        if (totalBytes > 0) {
          String progress = TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
          episode.setStatusMessage(progress);

          // Both byte counts go through the same TimeFormatter.toProgressValue conversion, so the
          // bar's progress and maximum share one scale.
          int iProgress = TimeFormatter.toProgressValue(progressBytes);
          int iMax = TimeFormatter.toProgressValue(totalBytes);

          // The bar is looked up lazily here and cached in the episode's field, which the other
          // handlers reuse.
          if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
          }
          if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(iMax);
            episode.downloadProgress.setProgress(iProgress);
            // The bar stays visible while progress is below max and is hidden as soon as the
            // converted progress reaches the converted total.
            episode.downloadProgress.setVisibility(iProgress < iMax ? View.VISIBLE : View.GONE);
          }
        } else {
          String progress = TimeFormatter.formatDownloadedBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
          episode.setStatusMessage(progress);
        }

        episode.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
      String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {
        episode.setStatusText(CacheStatus.CANCELLED);
        if (episode.downloadProgress == null) {
          episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
          episode.downloadProgress.setVisibility(View.GONE);
        }

        episode.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
      String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {
        String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
        // A non-empty message is formatted into error_message. Otherwise the generic ERROR label
        // is shown, as the cache receiver does.
        if (error != null && error.length() > 0) {
          String format = context.getString(R.string.error_message);
          String msg = String.format(format, error);
          episode.setStatusMessage(msg);
        } else {
          episode.setStatusText(CacheStatus.ERROR);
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
