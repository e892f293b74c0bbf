/*
 * Mirrors file downloader broadcasts for the track the episode is showing: progress updates the
 * status text and the download bar, while cancel and error replace the status and hide the bar.
 * Each handled action compares the FROM_URI extra with episode.getCurrentUri() and ends by
 * refreshing the options menu so the download, cancel and delete entries follow the new state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive broadcast from the file downloader when background state changes.
 */
public class Podcast3902_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	final Podcast3902_Episode episode;
	
	public Podcast3902_Episode$FileDownloaderReceiver(Podcast3902_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals( action ) ) {
			String fromUri = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( fromUri != null && fromUri.length() > 0 ) {
				if ( fromUri.equals(episode.getCurrentUri()) ) {
					long progressBytes = intent.getLongExtra( "com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0 );
					long totalBytes = intent.getLongExtra( "com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0 );
					// A total of 0 means the size is unknown, so only the bytes received are shown
					// and the bar is left as it was. With a known total the bar is filled
					// proportionally, for example 500 of 1000 bytes shows it half full, and
					// setDownloadProgress hides it once progress reaches the total.
					if ( totalBytes > 0 ) {
						episode.setStatusText( TimeFormatter.formatProgress( context, progressBytes, totalBytes, context.getString( R.string.downloading_x_of_y_bytesize ) ) );
						// Both byte counts go through toProgressValue before reaching the
						// int-based ProgressBar.
						Podcast3902_Episode.setDownloadProgress( episode, TimeFormatter.toProgressValue( progressBytes ), TimeFormatter.toProgressValue( totalBytes ) );
					} else {
						episode.setStatusText( TimeFormatter.formatBytes( context, progressBytes, context.getString( R.string.downloading_x_bytesize ) ) );
					}
					episode.updateOptionsMenu();
				}
			}
		} else if ( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals( action ) ) {
			String fromUri = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( fromUri != null && fromUri.length() > 0 ) {
				if ( fromUri.equals(episode.getCurrentUri()) ) {
					Podcast3902_Episode.displayStatus( episode, CacheStatus.CANCELLED );
					Podcast3902_Episode.updateDownloadProgressBar( episode );
					episode.updateOptionsMenu();
				}
			}
		} else if ( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals( action ) ) {
			String fromUri = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( fromUri != null && fromUri.length() > 0 ) {
				if ( fromUri.equals(episode.getCurrentUri()) ) {
					String errorMessage = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE" );
					// A non-empty ERROR_MESSAGE is formatted into the error_message string;
					// otherwise the generic ERROR label is used.
					if ( errorMessage != null && errorMessage.length() > 0 ) {
						episode.setStatusText( context.getString( R.string.error_message, errorMessage ) );
					} else {
						Podcast3902_Episode.displayStatus( episode, CacheStatus.ERROR );
					}
					// The bar is hidden after the status update so a failed download leaves no
					// stale progress.
					Podcast3902_Episode.updateDownloadProgressBar( episode );
					episode.updateOptionsMenu();
				}
			}
		}
	}

}
