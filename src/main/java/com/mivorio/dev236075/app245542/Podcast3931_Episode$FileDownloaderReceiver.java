/*
 * Shows file download progress, cancellation and errors on the episode screen. Each broadcast is
 * matched against the URI of the current track. Progress sets the status text and the shared
 * download progress bar. Cancellation and errors set the status and hide the bar. Every matched
 * broadcast ends by refreshing the download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3931_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    final Podcast3931_Episode episode;
    
    public Podcast3931_Episode$FileDownloaderReceiver(Podcast3931_Episode episode2)
    {
        super();
        episode = episode2;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        
        // A PROGRESS broadcast carries the bytes received so far and the total size.
        if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FROM_URI");
            
            // The non-empty check keeps broadcasts with no URI from matching the "" that
            // getCurrentUri returns when no track is loaded.
            if(fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(episode.getCurrentUri()))
            {
                // Both byte counts default to 0 when their extras are missing.
                long downloaded = intent.getLongExtra(
                        "com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0),
                        total = intent.getLongExtra(
                                "com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
                
                // A total of 0 or less means the size is unknown. The else branch then shows only
                // the bytes downloaded, with no bar update.
                if(total > 0)
                {
                    episode.setStatusText(TimeFormatter.formatProgress(
                            context, downloaded, total, context.getString(
                                    R.string.downloading_x_of_y_bytesize)));
                    
                    // The byte counts are long but ProgressBar takes int values, so both are
                    // converted with the same function before use.
                    int downloadedUnits = TimeFormatter.toProgressValue(downloaded),
                            totalUnits = TimeFormatter.toProgressValue(total);
                    
                    if(episode.downloadProgress == null)
                    {
                        episode.downloadProgress = (ProgressBar)
                                episode.findViewById(R.id.download_progress);
                    }
                    
                    if(episode.downloadProgress != null)
                    {
                        // The maximum is set before the progress, because ProgressBar clamps
                        // progress to its current maximum. The other order could cut the new value
                        // down to the old maximum.
                        episode.downloadProgress.setMax(totalUnits);
                        episode.downloadProgress.setProgress(downloadedUnits);
                        // The bar stays visible while the converted downloaded value is below the
                        // converted total, and is hidden once it reaches the total.
                        episode.downloadProgress.setVisibility(
                                downloadedUnits < totalUnits ?
                                        View.VISIBLE : View.GONE);
                    }
                }
                else
                {
                    // This uses the downloading_x_bytesize string, so the status text shows the
                    // received size alone.
                    episode.setStatusText(TimeFormatter.formatSize(
                            context, downloaded, context.getString(
                                    R.string.downloading_x_bytesize)));
                }
                
                // Update the UI to allow menu items to be enabled and disabled
                episode.updateMenuItems();
            }
        }
        else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FROM_URI");
            
            if(fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(episode.getCurrentUri()))
            {
                // A cancelled download shows CANCELLED and hides the bar below. It leaves the
                // bar's last maximum and progress as they were.
                episode.showStatus(CacheStatus.CANCELLED);
                
                if(episode.downloadProgress == null)
                {
                    episode.downloadProgress = (ProgressBar)
                            episode.findViewById(R.id.download_progress);
                }
                
                if(episode.downloadProgress != null)
                {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                
                // Update the UI to allow menu items to be enabled and disabled
                episode.updateMenuItems();
            }
        }
        else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
        {
            final String fromUri = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FROM_URI");
            
            if(fromUri != null && fromUri.length() > 0 &&
                    fromUri.equals(episode.getCurrentUri()))
            {
                final String errorText = intent.getStringExtra(
                        "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                
                // A non-empty ERROR_MESSAGE is put into the error_message string. Otherwise the
                // generic ERROR status text is shown.
                if(errorText != null && errorText.length() > 0)
                {
                    episode.setStatusText(
                            context.getString(R.string.error_message, errorText));
                }
                else
                {
                    episode.showStatus(CacheStatus.ERROR);
                }
                
                // The bar is looked up here too if no earlier broadcast has cached it, so it can
                // be hidden even when the first event for a download is an error.
                if(episode.downloadProgress == null)
                {
                    episode.downloadProgress = (ProgressBar)
                            episode.findViewById(R.id.download_progress);
                }
                
                if(episode.downloadProgress != null)
                {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                
                // Update the UI to allow menu items to be enabled and disabled
                episode.updateMenuItems();
            }
        }
    }
}
