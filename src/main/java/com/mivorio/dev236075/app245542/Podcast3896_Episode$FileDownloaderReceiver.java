/*
 * Tracks a file download for the episode screen. Progress broadcasts update the status text and a
 * determinate progress bar. Cancel and error broadcasts show the outcome, hide the bar and refresh
 * the options menu. Every handled action is ignored unless its FROM_URI extra equals the URL of
 * the displayed track.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast3896_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    /**
     * The activity is shared with the other receivers; downloadProgress is looked up through it
     * lazily and cached on the activity for later broadcasts.
     */
    final Podcast3896_Episode episode;
    
    public Podcast3896_Episode$FileDownloaderReceiver(Podcast3896_Episode episode) 
    {
		super();

		this.episode = episode;
	}

	@Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        
        if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.PROGRESS".equals(action))
        {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        	if(from != null && from.length() > 0 && from.equals(episode.getCurrentUri()))
        	{
        		long bytesRead = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.PROGRESS_BYTES", 0);
        		long bytesTotal = intent.getLongExtra("com.mivorio.dev236075.app245542.extra.TOTAL_BYTES", 0);
        		
        		// A total of 0 or less means the size is unknown, so only the bytes read are shown
        		// and the progress bar is left untouched.
        		if(bytesTotal > 0)
        		{
	        		episode.showStatusMessage(TimeFormatter.formatProgressText(context, bytesRead, bytesTotal, context.getString(R.string.downloading_x_of_y_bytesize)));
        			
	        		// Both byte counts go through the same conversion, so progress and max stay on
	        		// one scale for the int-based ProgressBar.
	        		int progress = TimeFormatter.toProgressValue(bytesRead);
	        		int max = TimeFormatter.toProgressValue(bytesTotal);
	        		
	        		if(episode.downloadProgress == null)
	        			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	        		if(episode.downloadProgress != null)
	        		{
	        			episode.downloadProgress.setMax(max);
	        			episode.downloadProgress.setProgress(progress);
	        			// The bar hides itself once progress reaches max, so the chunk that
	        			// completes the file turns it GONE.
	        			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
	        		}
        		}
        		else
	        		episode.showStatusMessage(TimeFormatter.formatProgressText(context, bytesRead, context.getString(R.string.downloading_x_bytesize)));
        		
        		// This refresh runs on every progress tick, but updateMenuItems invalidates the
        		// menu only when an item's visibility actually changes.
        		episode.updateMenuItems();
        	}
        }
        else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.CANCELLED".equals(action))
        {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        	if(from != null && from.length() > 0 && from.equals(episode.getCurrentUri()))
        	{
        		// Cancel and error both hide the bar here; the progress handler hides it only when
        		// progress reaches max.
        		episode.showStatus(CacheStatus.CANCELLED);

        		if(episode.downloadProgress == null)
        			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        		if(episode.downloadProgress != null)
        			episode.downloadProgress.setVisibility(View.GONE);
        		
        		episode.updateMenuItems();
        	}
        }
        else if("com.mivorio.dev236075.app245542.FileDownloader.broadcast.ERROR".equals(action))
        {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        	if(from != null && from.length() > 0 && from.equals(episode.getCurrentUri()))
        	{
				String errorDescription = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty error message is shown inside the error_message format; otherwise
				// the generic ERROR label is shown.
				if(errorDescription != null && errorDescription.length() > 0)
					episode.showStatusMessage(context.getString(R.string.error_message, errorDescription));
				else
					episode.showStatus(CacheStatus.ERROR);

        		if(episode.downloadProgress == null)
        			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        		if(episode.downloadProgress != null)
        			episode.downloadProgress.setVisibility(View.GONE);
        		
        		episode.updateMenuItems();
        	}
        }
    }
}
