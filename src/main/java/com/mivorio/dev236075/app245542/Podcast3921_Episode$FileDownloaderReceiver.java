/*
 * Reacts to file-downloader broadcasts for the episode screen, acting only when the broadcast's
 * URI equals the current URI. Progress broadcasts write a byte count into the status text and,
 * when the total size is known, drive the download progress bar. Cancel and error broadcasts set
 * the matching status, hide the bar and refresh the download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3921_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Screen whose status text, progress bar and menu this receiver updates.
	 */
	final Podcast3921_Episode episode;
	
	public Podcast3921_Episode$FileDownloaderReceiver(Podcast3921_Episode parent) {
		episode = parent;
	}

	/**
	 * Listen for FileDownloader messages and update the appropriate UI if the 
	 * message applies to the current podcast 
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
        // Get extra data included in the Intent
    	String action = intent.getAction();
    	if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action)) {
    		String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
    		// A non-empty URI is required because getCurrentUri returns an empty string when no
    		// item is shown.
    		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
    			long bytesRead = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0L);
    			long bytesTotal = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0L);
	            // With a known total, both the "x of y" text and the bar are updated.
	            // setDownloadProgress hides the bar once progress reaches the maximum, so a final
	            // broadcast where bytesRead equals bytesTotal removes it.
	            if (bytesTotal > 0) {
                	String progressString = TimeFormatter.formatProgress(context, bytesRead, bytesTotal, context.getString(R.string.downloading_x_of_y_bytesize));
                	episode.setStatusText(progressString);
                	Podcast3921_Episode.setDownloadProgress(episode, TimeFormatter.toKilobytes(bytesRead), TimeFormatter.toKilobytes(bytesTotal));
	            }
	            else {
                    // A total of 0, or a missing extra, means the size is unknown, so only the
                    // bytes read so far are shown and the bar is left as it is.
                    String progressString = TimeFormatter.formatProgress(context, bytesRead, context.getString(R.string.downloading_x_bytesize));
                    episode.setStatusText(progressString);
	            }
	            // Refreshed on every progress tick so that Download and Cancel track the cache
	            // state while the transfer runs.
	            episode.updateDownloadMenu();
    		}
    	}
    	else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action)) {
    		String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
    		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
    			// The CANCELLED status text is shown first, then the bar is hidden, then the menu
    			// drops Cancel.
    			Podcast3921_Episode.displayStatus(episode, CacheStatus.CANCELLED);
    			Podcast3921_Episode.hideDownloadProgress(episode);
	            episode.updateDownloadMenu();
    		}
    	}
    	else if ("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action)) {
    		String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
    		if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
    			String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
    			// A non-empty message from the downloader is shown verbatim inside error_message;
    			// otherwise the generic ERROR status text is used.
    			if (message != null && message.length() > 0) {
    				episode.setStatusText(context.getString(R.string.error_message, message));
    			}
    			else {
    				Podcast3921_Episode.displayStatus(episode, CacheStatus.ERROR);
    			}
    			Podcast3921_Episode.hideDownloadProgress(episode);
	            episode.updateDownloadMenu();
    		}
    	}
	}
}
