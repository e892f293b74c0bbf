/*
 * Follows FileDownloader broadcasts for the episode's current file, using the same non-empty,
 * matching-URI guard for every action. PROGRESS writes a "downloading x of y" or size-only status
 * and drives the download progress bar. CANCELLED and ERROR set the status and hide the bar, and
 * each handled action ends by refreshing the download menu items.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3900_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	final Podcast3900_Episode episode;
	
	public Podcast3900_Episode$FileDownloaderReceiver( Podcast3900_Episode episode )
	{
		super( );
		this.episode = episode;
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction( );
		
		if ( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals( action ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( filename != null && filename.length( ) > 0 && filename.equals( episode.getCurrentFile( ) ) )
			{
				long currentBytes = intent.getLongExtra( "com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0 );
				long totalBytes = intent.getLongExtra( "com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0 );
				// A total of 0, the default when the extra is missing, means the size is unknown,
				// so the else branch shows only the bytes received so far and leaves the bar
				// untouched.
				if ( totalBytes > 0 )
				{					
					episode.setStatusText( TimeFormatter.formatProgress( context, currentBytes, totalBytes, context.getString( R.string.downloading_x_of_y_bytesize ) ) );
					// ProgressBar takes int values, so both long byte counts go through the same
					// scaleBytes conversion to keep max and progress in the same units.
					int actualCurrentBytes = TimeFormatter.scaleBytes( currentBytes );
					int actualTotalBytes = TimeFormatter.scaleBytes( totalBytes );
					
					if ( episode.m_downloadProgress == null )
					{
						episode.m_downloadProgress = (ProgressBar) episode.findViewById( R.id.download_progress );
					}
					if ( episode.m_downloadProgress != null )
					{
						episode.m_downloadProgress.setMax( actualTotalBytes );
						episode.m_downloadProgress.setProgress( actualCurrentBytes );
						// The bar hides itself once the scaled current count reaches the total,
						// for example when both are equal at the end of a download, and reappears
						// if progress falls below it.
						episode.m_downloadProgress.setVisibility( actualCurrentBytes < actualTotalBytes ? View.VISIBLE : View.GONE );
					}
				}
				else
				{
					episode.setStatusText( TimeFormatter.formatSize( context, currentBytes, context.getString( R.string.downloading_x_bytesize ) ) );
				}
				
				// Refreshing the menu after each progress update lets the Cancel Download item
				// appear once the cache reports the file as downloading.
				episode.updateDownloadMenuItems( );
			}
		}
		else if ( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals( action ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( filename != null && filename.length( ) > 0 && filename.equals( episode.getCurrentFile( ) ) )
			{
				episode.setStatus( CacheStatus.CANCELLED );
				
				// The progress bar reference is found lazily and kept in the activity's field,
				// shared with the other receivers.
				if ( episode.m_downloadProgress == null )
				{
					episode.m_downloadProgress = (ProgressBar) episode.findViewById( R.id.download_progress );
				}
				if ( episode.m_downloadProgress != null )
					episode.m_downloadProgress.setVisibility( View.GONE );
				
				episode.updateDownloadMenuItems( );
			}
		}
		else if ( "com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals( action ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.FROM_URI" );
			if ( filename != null && filename.length( ) > 0 && filename.equals( episode.getCurrentFile( ) ) )
			{
				String message = intent.getStringExtra( "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE" );
				// A supplied error message replaces the status text; an empty or missing one falls
				// back to the generic ERROR label.
				if ( message != null && message.length( ) > 0 )
					episode.setStatusText( context.getString( R.string.error_message, message ) );
				else
					episode.setStatus( CacheStatus.ERROR );
				
				if ( episode.m_downloadProgress == null )
				{
					episode.m_downloadProgress = (ProgressBar) episode.findViewById( R.id.download_progress );
				}
				if ( episode.m_downloadProgress != null )
					episode.m_downloadProgress.setVisibility( View.GONE );
				
				episode.updateDownloadMenuItems( );				
			}
		}
	}
}
