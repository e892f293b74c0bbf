/*
 * Turns file-downloader broadcasts into download feedback on the episode screen: progress text and
 * bar, cancellation and errors. Each branch acts only when FROM_URI is non-empty and equals the
 * episode's current track URL. When the total size is unknown, a progress event shows only the
 * byte count and leaves the bar as it is. Each handled event ends by refreshing the episode's menu
 * items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3924_Episode$FileDownloaderReceiver extends BroadcastReceiver
{

   /**
    * The activity whose status text, download bar and menu every branch updates; it is set in the
    * constructor.
    */
   final Podcast3924_Episode episode;

   public Podcast3924_Episode$FileDownloaderReceiver(Podcast3924_Episode podcast3924Episode)
   {
		super();
      this.episode = podcast3924Episode;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
      {
         String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0)
         {
            if (fromUri.equals(this.episode.getCurrentUrl()))
            {
               // Both byte counts default to 0. A total of 0 or less is treated as an unknown size
               // and takes the else branch.
               long downloadedBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
               long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
               if (totalBytes > 0)
               {
                  // formatProgress fills the downloading_x_of_y_bytesize template with the
                  // downloaded and total byte counts.
                  this.episode.setStatusText(TimeFormatter.formatProgress(context, 
                                                   downloadedBytes, 
                                                   totalBytes, 
                                                   context.getString(R.string.downloading_x_of_y_bytesize)));
                  // The byte counts are scaled before they reach updateDownloadProgress, which
                  // takes ints and hides the bar once the scaled downloaded value is no longer
                  // below the scaled total.
                  this.episode.updateDownloadProgress(TimeFormatter.scaleBytes(downloadedBytes), 
                                            TimeFormatter.scaleBytes(totalBytes));
               }
               else
               {
                  this.episode.setStatusText(TimeFormatter.formatSize(context, 
                                                   downloadedBytes, 
                                                   context.getString(R.string.downloading_x_bytesize)));
               }
               // The menu is refreshed on every progress event, but updateMenuItems invalidates
               // the options menu only when an item's visibility actually changes.
               this.episode.updateMenuItems();
            }
         }
      }
      else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
      {
         String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0)
         {
            if (fromUri.equals(this.episode.getCurrentUrl()))
            {
               this.episode.showStatus(CacheStatus.CANCELLED);
               // This receiver also hides the download bar on a cancel, which the cache receiver's
               // CANCELLED branch does not do.
               this.episode.hideDownloadProgress();
               this.episode.updateMenuItems();
            }
         }
      }
      else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
      {
         String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
         if (fromUri != null && fromUri.length() > 0)
         {
            if (fromUri.equals(this.episode.getCurrentUrl()))
            {
               String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
               if (error != null && error.length() > 0)
               {
                  // A non-empty message is put into the error_message template; otherwise the
                  // generic ERROR label is shown.
                  this.episode.setStatusText(context.getString(R.string.error_message, error));
               }
               else
               {
                  this.episode.showStatus(CacheStatus.ERROR);
               }
               this.episode.hideDownloadProgress();
               this.episode.updateMenuItems();
            }
         }
      }
   }

}
