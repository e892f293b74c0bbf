/*
 * Turns FileDownloader broadcasts into progress feedback on the episode screen. Progress updates
 * rewrite the status text and drive the download progress bar, while cancel and error messages
 * reset the status and hide the bar. Every branch acts only when the FROM_URI extra is non-empty
 * and equals the episode's current file, and each ends by refreshing the download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3915_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	
	final Podcast3915_Episode episode;
	
	public Podcast3915_Episode$FileDownloaderReceiver(Podcast3915_Episode audioPlayer) {
		super();
		
		this.episode = audioPlayer;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		
		// update download progress
		if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(filename != null && filename.length() > 0) {
				if(filename.equals(this.episode.getCurrentFile())) {
					long bytesDownloaded = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
					// Missing byte counts read as 0; a total of 0 or less means the size is
					// unknown and selects the bytes-only message below.
					long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
					
					// update status
					if(totalBytes > 0) {
						String downloadMessage = TimeFormatter.formatDownloadProgress(context, bytesDownloaded, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
						this.episode.setStatusText(downloadMessage);
						
						// update progress bar
						int progressValue = TimeFormatter.toProgressUnits(bytesDownloaded);
						// Both counts go through the same toProgressUnits conversion, so progress
						// and max stay on one scale as the int values the ProgressBar takes.
						int maxValue = TimeFormatter.toProgressUnits(totalBytes);
						
						if(this.episode.downloadProgress == null) {
							this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
						}
						
						// update progress bar position and show it
						if(this.episode.downloadProgress != null) {
							this.episode.downloadProgress.setMax(maxValue);
							this.episode.downloadProgress.setProgress(progressValue);
							// The bar stays visible while progress is below max and hides once
							// they meet; for example 40 of 100 units shows it, and 100 of 100
							// hides it.
							this.episode.downloadProgress.setVisibility(progressValue < maxValue ? View.VISIBLE : View.GONE);
						}
					}
					// don't know final file size; just show bytes downloaded
					else {
						// With no known total only the downloaded byte count is shown, and the
						// progress bar is left untouched.
						String downloadMessage = TimeFormatter.formatDownloadedBytes(context, bytesDownloaded, context.getString(R.string.downloading_x_bytesize));
						this.episode.setStatusText(downloadMessage);
					}

					// update menu, if needed
					this.episode.updateDownloadMenuItems();
				}
			}
		}
		// download cancelled
		else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(filename != null && filename.length() > 0) {
				if(filename.equals(this.episode.getCurrentFile())) {
					// reset status
					this.episode.showStatus(CacheStatus.CANCELLED);
					
					// hide progress bar
					if(this.episode.downloadProgress == null) {
						this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
					}

					if(this.episode.downloadProgress != null) {
						// The downloader's cancel hides the bar as well as setting CANCELLED.
						this.episode.downloadProgress.setVisibility(View.GONE);
					}

					// update menu, if needed
					this.episode.updateDownloadMenuItems();
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
			if(filename != null && filename.length() > 0) {
				if(filename.equals(this.episode.getCurrentFile())) {
					String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
					
					if(error != null && error.length() > 0) {
						// A non-empty message is shown through error_message, otherwise the
						// generic ERROR label, and then the bar is hidden so no stale progress
						// remains.
						this.episode.setStatusText(context.getString(R.string.error_message, error));
					}
					else {
						this.episode.showStatus(CacheStatus.ERROR);
					}
						
					// hide progress bar
					if(this.episode.downloadProgress == null) {
						this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
					}

					if(this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setVisibility(View.GONE);
					}

					// update menu, if needed
					this.episode.updateDownloadMenuItems();
				}
			}
		}
	}
}
