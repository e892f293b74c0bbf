/*
 * Turns download progress, cancellation and error broadcasts into updates of the episode screen's
 * status text, download progress bar and options menu. Each handled action first needs a non-empty
 * FROM_URI equal to the URL of the item shown, so broadcasts for other downloads are dropped. The
 * progress bar is looked up lazily and kept in the activity's field, so every branch checks it for
 * null before touching it.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3922_Episode$FileDownloaderReceiver extends
		BroadcastReceiver {

	/**
	 * The activity this receiver updates. It is registered in that activity's onStart and
	 * unregistered in its onStop.
	 */
	final Podcast3922_Episode episode;

	/**
	 * Constructor.
	 */
	public Podcast3922_Episode$FileDownloaderReceiver(Podcast3922_Episode episode) {
	    super();
	    this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
	        String fileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
	        if (fileUrl != null
	                && fileUrl.length() > 0
	                && fileUrl.equals(episode.getCurrentFileUrl())) {
	            // Both byte counts default to 0. A total of 0 or less is treated as an unknown
	            // size: the status then shows only the downloaded byte count, and the progress bar
	            // is left unchanged.
	            long progress = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
	            long length = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
	            if (length > 0) {
	            	episode.setStatusMessage(TimeFormatter.formatByteProgress(context, progress, length, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // Progress and total go through the same conversion because ProgressBar takes
                    // int values. The bar stays visible only while the converted progress is below
                    // the converted total. If both convert to the same number, the bar is set to
                    // GONE.
                    int progressMessage = TimeFormatter.toProgressUnits(progress);
                    int lengthMessage = TimeFormatter.toProgressUnits(length); 
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(lengthMessage);
                        episode.downloadProgress.setProgress(progressMessage);
                        episode.downloadProgress.setVisibility(progressMessage < lengthMessage ? View.VISIBLE : View.GONE);
                    }
	            } else {
                    episode.setStatusMessage(TimeFormatter.formatByteCount(context, progress, context.getString(R.string.downloading_x_bytesize)));
	            }
	            episode.updateMenuItems();
	        }
	    } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
	        String fileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
	        if (fileUrl != null
	        && fileUrl.length() > 0
	        && fileUrl.equals(episode.getCurrentFileUrl())) {
                episode.showStatus(CacheStatus.CANCELLED);
                // A cancelled download hides the bar. A layout without the bar only skips the
                // hide.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
	        }
	    } else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
	        String fileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
	        if (fileUrl != null
	        && fileUrl.length() > 0
	        && fileUrl.equals(episode.getCurrentFileUrl())) {
	        	String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
	        	// A non-empty error text is shown inside error_message, and anything else falls
	        	// back to the generic ERROR label. The bar is hidden in both cases.
	        	if (errorMessage != null && errorMessage.length() > 0) {
	        		episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
	        	} else {
	                episode.showStatus(CacheStatus.ERROR);
	        	}
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
	        }
	    }
	}
}
