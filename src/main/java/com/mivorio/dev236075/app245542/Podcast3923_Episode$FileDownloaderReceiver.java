/*
 * Mirrors the file downloader's progress, cancel and error broadcasts onto the owning episode
 * screen. It ignores any broadcast whose FROM_URI extra is empty or differs from the episode's
 * current file URI. Progress drives both the status text and a lazily found progress bar, while
 * cancel and error hide that bar. Every handled event ends by refreshing the options menu, so the
 * download, cancel and delete items follow the new state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3923_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
  final Podcast3923_Episode episode;

  public Podcast3923_Episode$FileDownloaderReceiver(Podcast3923_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri()))
      {
        long position = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
        long total = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
        // A total of 0 or less means the size is unknown: only the bytes received so far are shown
        // and the progress bar is left as it was.
        if (total > 0)
        {
          episode.setStatusText(TimeFormatter.formatByteProgress(context, position, total,
                                context.getString(R.string.downloading_x_of_y_bytesize)));
          if (episode.downloadProgress == null)
          {
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
          }
          if (episode.downloadProgress != null)
          {
            // Both byte counts pass through toProgressUnits before reaching the ProgressBar, whose
            // max and progress are ints, so the long byte values are never set on it directly.
            episode.downloadProgress.setMax(TimeFormatter.toProgressUnits(total));
            episode.downloadProgress.setProgress(TimeFormatter.toProgressUnits(position));
            // The bar hides itself once converted progress reaches the converted total, as on the
            // last PROGRESS event of a finished download.
            episode.downloadProgress.setVisibility((TimeFormatter.toProgressUnits(position) <
                                          TimeFormatter.toProgressUnits(total)) ?
                                           View.VISIBLE : View.GONE);
          }
        }
        else
        {
          episode.setStatusText(TimeFormatter.formatByteCount(context, position, context.getString(R.string.downloading_x_bytesize)));
        }
        episode.updateMenuVisibility();
      }
    }
    else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri()))
      {
        // The status is set before the bar is hidden and the menu refreshed, so the cancel item
        // can disappear in the same pass.
        episode.setStatus(CacheStatus.CANCELLED);
        if (episode.downloadProgress == null)
        {
          episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null)
        {
          episode.downloadProgress.setVisibility(View.GONE);
        }
        episode.updateMenuVisibility();
      }
    }
    else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri()))
      {
        // A non-empty message is shown inside the error_message string; otherwise the generic
        // ERROR status text is used.
        String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
        if (errorMessage != null && errorMessage.length() > 0)
        {
          episode.setStatusText(context.getString(R.string.error_message, errorMessage));
        }
        else
        {
          episode.setStatus(CacheStatus.ERROR);
        }
        // The bar is hidden on error just as on cancel, so a stopped download leaves no progress
        // bar on screen.
        if (episode.downloadProgress == null)
        {
          episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null)
        {
          episode.downloadProgress.setVisibility(View.GONE);
        }
        episode.updateMenuVisibility();
      }
    }
  }
}
