/*
 * Reflects the file downloader's progress, cancel and error broadcasts for the displayed track in
 * the status text, the download progress bar and the download menu items. Each branch ignores
 * broadcasts whose FROM_URI is null, empty or not the episode's current URI. The progress bar is
 * looked up lazily into the activity's downloadProgress field, which AudioCacheServiceReceiver
 * also hides when a download finishes.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3919_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast3919_Episode episode;

    public Podcast3919_Episode$FileDownloaderReceiver(Podcast3919_Episode episodeActivity) {
        super();
        episode = episodeActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	String intentAction = intent.getAction();
    	
		if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) 
			&& (fromUri.equals(episode.getCurrentUri()))) {
				
				long bytesDownloadedSoFar = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
				
				// With a known total the status reads "x of y" and the bar is filled. With a total
				// of 0 or a missing extra, only the byte count so far is shown and the bar is left
				// as it was.
				if (totalBytes > 0) {
					String messageText = FormatUtils.formatByteProgress(context, bytesDownloadedSoFar, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
					episode.setStatusText(messageText);
					// Both counts go through the same conversion so progress and max stay on one
					// scale for the int-based ProgressBar.
					int progressBytes = FormatUtils.toProgressUnits(bytesDownloadedSoFar);
					int totalBytesValue = FormatUtils.toProgressUnits(totalBytes);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}                                    		
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(totalBytesValue);
						episode.downloadProgress.setProgress(progressBytes);
						// The bar hides itself once progress reaches the max: 500 of 1000 units
						// keeps it visible, 1000 of 1000 hides it.
						episode.downloadProgress.setVisibility(progressBytes < totalBytesValue ? View.VISIBLE : View.GONE);
					}
				} else {
					String messageText = FormatUtils.formatByteCount(context, bytesDownloadedSoFar, context.getString(R.string.downloading_x_bytesize));
					episode.setStatusText(messageText);
				}
				
				// Called on every progress broadcast; updateDownloadMenuItems only rebuilds the
				// menu when a visibility actually changes.
				episode.updateDownloadMenuItems();

			}
			
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) 
			&& (fromUri.equals(episode.getCurrentUri()))) {

				// A cancelled download shows CANCELLED, hides the bar and lets the download option
				// reappear.
				episode.showCacheStatus(CacheStatus.CANCELLED);

				// Hide download progress bar
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}                                    		
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateDownloadMenuItems();
				
			}
			
		} else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(intentAction)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) 
			&& (fromUri.equals(episode.getCurrentUri()))) {
				
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty message is shown through the error_message string; otherwise the
				// generic ERROR status text is used.
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					episode.showCacheStatus(CacheStatus.ERROR);
				}

				// Hide download progress bar
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}                                    		
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}

				episode.updateDownloadMenuItems();
				
			}
			
		}
		
	}

}
