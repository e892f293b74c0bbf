/*
 * Feeds download progress, cancellation and failure from the file downloader into the episode
 * screen. Broadcasts whose FROM_URI is empty or not the current episode's URL are ignored.
 * Progress with a known total updates the status text and a determinate bar; with an unknown total
 * only a byte count is shown. The bar is looked up lazily and stored in the activity's
 * downloadProgress field, which the cache receiver also uses to hide it.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3930_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast3930_Episode activity;
  
	public Podcast3930_Episode$FileDownloaderReceiver(Podcast3930_Episode activity) {
		this.activity = activity;
	}
	
  @Override
  public void onReceive(final Context context, final Intent intent) {
      
    String action = intent.getAction();
    if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl())) {
        final long progress = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES",
            0);
        final long total = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
        // A total of 0 or less means the size is unknown, so only the downloaded byte count is
        // shown and the bar is left alone.
        if (total > 0) {
          String status = TimeFormatter.formatProgress(context, progress, total,
              context.getString(R.string.downloading_x_of_y_bytesize));
          activity.setStatusText(status);
          // ProgressBar works in ints, so both byte counts pass through scaleBytes before setMax
          // and setProgress.
          final int progressInt = TimeFormatter.scaleBytes(progress);
          final int totalInt = TimeFormatter.scaleBytes(total);

          if (activity.downloadProgress == null) {
            activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
          }
          if (activity.downloadProgress != null) {
            activity.downloadProgress.setMax(totalInt);
            activity.downloadProgress.setProgress(progressInt);
            // The bar hides itself once progress reaches the total; a scaled 500 of 500 gives
            // GONE.
            activity.downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
          }
        } else {
          activity.setStatusText(TimeFormatter.formatProgress(context, progress,
              context.getString(R.string.downloading_x_bytesize)));
        }
        // Refreshing menus on each progress step keeps the download and cancel items in step with
        // the cache state.
        activity.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
      final String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl())) {
        activity.updateStatus(CacheStatus.CANCELLED);

        if (activity.downloadProgress == null) {
          activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
        }
        if (activity.downloadProgress != null) {
          activity.downloadProgress.setVisibility(View.GONE);
        }
        activity.updateMenuItems();
      }
    } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
      final String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl())) {
        final String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
        // A non-empty message is shown in the error_message format; otherwise the generic ERROR
        // label is used.
        if (errorMessage != null && errorMessage.length() > 0) {
          activity.setStatusText(context.getString(R.string.error_message, errorMessage));
        } else {
          activity.updateStatus(CacheStatus.ERROR);
        }

        if (activity.downloadProgress == null) {
          activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
        }
        if (activity.downloadProgress != null) {
          activity.downloadProgress.setVisibility(View.GONE);
        }
        activity.updateMenuItems();
      }
    }
  }

}
