/*
 * Shows the file downloader's progress, cancellation and errors for the current track on the
 * episode screen. A broadcast is matched to the track by its FROM_URI extra against
 * getCurrentFileUri, after null and empty values are dropped. Progress updates both the status
 * text and the download progress bar. That bar is looked up lazily and cached in the activity's
 * downloadProgress field, and cancel and error hide it. Each matched branch ends by refreshing the
 * download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

public class Podcast3937_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
 /**
  * The activity whose status text, progress bar and menus this receiver updates.
  */
 final Podcast3937_Episode episode;

  public Podcast3937_Episode$FileDownloaderReceiver(Podcast3937_Episode main) {
  super();
 episode = main;
 }

 @Override
 public void onReceive(Context context, Intent intent) {
 String action = intent.getAction();
 
 if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
 String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
 if (file != null && file.length() > 0) {
 if (file.equals(episode.getCurrentFileUri()))
 {
 long bytesRead = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
 long bytesTotal = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
 // A total of zero or less means the size is unknown. Only the bytes read are shown then, and the
 // progress bar is left untouched.
 if (bytesTotal > 0)
 {
 episode.setStatusMessage(TimeFormatter.formatByteProgress(context, bytesRead, bytesTotal,
 context.getString(R.string.downloading_x_of_y_bytesize)));
 // ProgressBar takes ints while the byte counts are longs. Both counts go through the same
 // toProgressUnits conversion, so progress and max stay on one scale.
 int progress = TimeFormatter.toProgressUnits(bytesRead);
 int total= TimeFormatter.toProgressUnits(bytesTotal);
 if (episode.downloadProgress == null)
 {
 episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
 }
 if (episode.downloadProgress != null)
 {
 episode.downloadProgress.setMax(total);
 episode.downloadProgress.setProgress(progress);
 // The bar stays visible while progress is below total and hides once they meet, for example at
 // 100 of 100 units.
 episode.downloadProgress.setVisibility(progress < total ? android.view.View.VISIBLE : android.view.View.GONE);
 }
 }
 else
 {
 episode.setStatusMessage(TimeFormatter.formatBytes(context, bytesRead,
 context.getString(R.string.downloading_x_bytesize)));
 }
 // Refreshes the menus after each progress update, since the cache state behind the download and
 // cancel items can change while a download runs.
 episode.updateDownloadMenuItems();
 }
 }
 }
 else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
 String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
 if (file != null && file.length() > 0) {
 if (file.equals(episode.getCurrentFileUri()))
 {
 // Shows the cancelled status first, then hides the bar so no stale progress is left on screen.
 episode.showStatus(CacheStatus.CANCELLED);
  if (episode.downloadProgress == null)
 {
 episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
 }
 if (episode.downloadProgress != null)
 {
 episode.downloadProgress.setVisibility(android.view.View.GONE);
 }
 episode.updateDownloadMenuItems();
  }
 }
 }
 else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
 {
 String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
 if (file != null && file.length() > 0) {
 if (file.equals(episode.getCurrentFileUri()))
 {
 // A non-empty downloader message is shown through the error_message format; otherwise the generic
 // ERROR status text is shown.
 String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
 if (errorMessage != null && errorMessage.length() > 0)
 {
 episode.setStatusMessage(context.getString(
 R.string.error_message, errorMessage));
 }
 else
 {
 episode.showStatus(CacheStatus.ERROR);
 }
 if (episode.downloadProgress == null)
 {
 episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
 }
 if (episode.downloadProgress != null)
 {
 episode.downloadProgress.setVisibility(android.view.View.GONE);
 }
 episode.updateDownloadMenuItems();
 }
 }
 }
 }
}
