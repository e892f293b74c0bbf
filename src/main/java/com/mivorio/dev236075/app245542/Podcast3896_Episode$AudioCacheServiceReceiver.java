/*
 * Listens for audio cache broadcasts and mirrors them on the episode screen it was built with.
 * Each handled action is matched against the URL of the displayed track, or for LOADED against the
 * cache file name the screen saves to. A match then refreshes the status text, the download
 * progress bar and the options menu. When a finished download asks for autoplay, the receiver also
 * records the cache state and starts AudioService through the episode's startAudioService, so
 * playback follows the same path as a tap on play. All state it touches lives in the episode
 * activity; the receiver holds only that reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3896_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity registers this receiver in onStart and unregisters it in onStop, so these
     * handlers run only between those two calls and can read and write the activity's fields
     * directly.
     */
    final Podcast3896_Episode episode;
    
    public Podcast3896_Episode$AudioCacheServiceReceiver(Podcast3896_Episode episode) 
    {
		super();

		this.episode = episode;
	}

	@Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        
        if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action))
        {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
        	
        	// Matches the file name the episode passes to saveCache in onStop, so only this
        	// podcast's cache load refreshes the menu.
        	if(from != null && from.equals("Podcast3896" + "_cache.dat"))
        	{
    			episode.updateMenuItems();
        	}
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        	// The length check keeps an empty URI extra from matching the empty string
        	// getCurrentUri returns when no track is displayed.
        	if(from != null && from.length() > 0 && from.equals(episode.getCurrentUri()))
        	{
    			episode.updateMenuItems();
        	}
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) 
        		|| "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        	if(from != null && from.length() > 0 && from.equals(episode.getCurrentUri()))
        	{
        		// The progress bar is looked up lazily and cached on the activity; once the
        		// download is complete it is hidden whether or not a progress broadcast ever
        		// showed it.
        		if(episode.downloadProgress == null)
        			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        		if(episode.downloadProgress != null)
        			episode.downloadProgress.setVisibility(View.GONE);
	
        		episode.updateMenuItems();
        		
            	// A missing extra reads as false, which takes the branch that only marks the track
            	// as downloaded.
            	boolean andPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
            	if(andPlay)
            	{
		    		// Same PLAY action, track index and player type that playTrack sends, so the
		    		// service is started as if play had been tapped; no SEEK_TO extra is added
		    		// here.
		    		Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
		    		episode.showStatus(CacheStatus.PLAYING);
		    		String currentUri = from;
		    		if (currentUri != null && episode.audioCache != null && episode.playlist != null) 
		    		{
		    			// pos stays -1 when no AudioService is bound, which selects the plain
		    			// setState; otherwise the PLAYING state is stored together with the
		    			// service's current position in milliseconds.
		    			int pos = -1;
			    		if(episode.audioService != null)
			    			pos = episode.audioService.getPositionMillis();
			    		if (pos != -1)
			    			episode.audioCache.setStateAt(currentUri, pos, CacheStatus.PLAYING);
			    		else
			    			episode.audioCache.setState(currentUri, CacheStatus.PLAYING);
		    		}
		    		startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrackIndex);
		    		startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
		    		
		    		episode.startAudioService(startIntent);
            	}
            	else
            	{
		    		// Without autoplay the same bookkeeping runs with DOWNLOADED instead of
		    		// PLAYING, and no service is started.
		    		episode.showStatus(CacheStatus.DOWNLOADED);
		    		String currentUri = from;
		    		if (currentUri != null && episode.audioCache != null && episode.playlist != null) 
		    		{
		    			int pos = -1;
			    		if(episode.audioService != null)
			    			pos = episode.audioService.getPositionMillis();
			    		if (pos != -1)
			    			episode.audioCache.setStateAt(currentUri, pos, CacheStatus.DOWNLOADED);
			    		else
			    			episode.audioCache.setState(currentUri, CacheStatus.DOWNLOADED);
		    		}
            	}
        	}
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action))
        {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        	if(from != null && from.length() > 0 && from.equals(episode.getCurrentUri()))
        	{
        		episode.showStatus(CacheStatus.CANCELLED);
        		
        		episode.updateMenuItems();
        	}
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action))
        {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        	if(from != null && from.length() > 0 && from.equals(episode.getCurrentUri()))
        	{
				String errorDescription = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
				// A non-empty message from the service is shown through the error_message format
				// string in place of the generic ERROR label.
				if(errorDescription != null && errorDescription.length() > 0)
					episode.showStatusMessage(context.getString(R.string.error_message, errorDescription));
				else
        			episode.showStatus(CacheStatus.ERROR);
        		
        		episode.updateMenuItems();			
        	}
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
        	// This action carries the URI under the FILE extra rather than FROM_URI.
        	String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
        	if(file != null && file.length() > 0 && file.equals(episode.getCurrentUri()))
        	{
        		String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
        		if(state != null)
        		{
        			// The STATUS extra must be the name of a CacheStatus constant; valueOf throws
        			// IllegalArgumentException for any other string.
        			CacheStatus s = CacheStatus.valueOf(state);
        			episode.showStatus(s);
        			episode.updateMenuItems();
        		}
        	}
        }
        else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action))
        {
        	String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        	if(from != null && from.length() > 0 && from.equals(episode.getCurrentUri()))
        	{
        		episode.showStatusMessage(context.getString(R.string.status_deleted));
				
			    // The handler runs on the activity's thread; after 4.5 seconds CacheStateRunnable2
			    // runs with this receiver, while the toast appears right away.
			    if(episode.handler != null) 
			    	episode.handler.postDelayed(new CacheStateRunnable2(this), 4500);
        		
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        	}
        }
    }
}
