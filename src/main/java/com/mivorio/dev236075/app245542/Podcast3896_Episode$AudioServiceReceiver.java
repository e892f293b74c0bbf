/*
 * Turns AudioService broadcasts into updates of the episode screen. A state change is applied only
 * when it concerns the track this screen displays, which is checked through the player type, the
 * playlist's current index and item identity. In that case the play and pause buttons, seek bar,
 * progress timer and status text follow the new PlayerState, in the same way showTrack handles the
 * first display. Position broadcasts move the seek bar and store the position in the audio cache,
 * keyed by file URL. Track changes switch the displayed episode.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3896_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast3896_Episode episode;
    
    public Podcast3896_Episode$AudioServiceReceiver(Podcast3896_Episode episode) 
    {
		super();

		this.episode = episode;
	}

	@Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        
        if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
        {
        	String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			// Only broadcasts with player type 2, the value the screen's own PLAY and START
			// intents carry, are handled as this screen's player; a missing extra reads as 0 and
			// falls to the reset branch.
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem current = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
        	
			// All five conditions must hold; comparing the playlist's current index with
			// currentTrackIndex stops a screen that shows a different episode of the same playlist
			// from reacting.
			if(playerType == 2
				&& episode.playlist != null 
				&& current != null 
				&& episode.playlist.getCurrentIndex() == episode.currentTrackIndex 
				&& current.isSameAs(episode.playlist.getCurrentItem()))
        	{
				// The STATE extra must name a PlayerState constant; valueOf is evaluated again for
				// each comparison below.
				boolean isPlaying = PlayerState.valueOf(state) == PlayerState.Playing;
				
				episode.updatePlayButtons(isPlaying);
				
	        	if(PlayerState.valueOf(state) == PlayerState.Playing)
	        	{
	        		episode.updateSeekBar();
	        		episode.startTimer();
	        		// getTrackStatus prefers the cache's own state for this URI, so a downloaded
	        		// track shows that state, and PLAYING appears only when the cache reports NONE
	        		// or is unbound.
	        		episode.showStatus(episode.getTrackStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
	        	}
	        	else if(PlayerState.valueOf(state) == PlayerState.Paused)
	        	{
	        		episode.pauseTimer();
	        		episode.showStatus(CacheStatus.PAUSED);
	        	}
	        	else if(PlayerState.valueOf(state) == PlayerState.Stopped)
	        	{
	        		episode.resetProgress();
	        		episode.startTimer();
	        		episode.showStatus(episode.getTrackStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
	        	}
	        	else if(PlayerState.valueOf(state) == PlayerState.Preparing)
	        	{
	        		// While preparing, the buffering message is shown only for a downloadable
	        		// track the cache does not yet hold as ready.
	        		episode.startTimer();

	        		if(episode.playlist != null)
        			{
        				AudioItem currentTrack = episode.playlist.getItem(episode.currentTrackIndex);
        				if(currentTrack != null)
        					if(currentTrack.isDownloadable())
        						if(episode.audioCache == null || !episode.audioCache.isReady(currentTrack.getUrl()))
        							episode.showStatusMessage(episode.getString(R.string.buffering));
		        		}
	        	}
	        	if(PlayerState.valueOf(state) == PlayerState.Playing)
	        		episode.updateGotoTrackItem();
        	}
        	else
        	{
        		// Any other player or track: the screen takes a stopped look with a zeroed bar and
        		// the play button, but the timer keeps ticking.
        		episode.resetProgress();
        		episode.updatePlayButtons(false);
        		episode.startTimer();
        	}
        }
        else if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
        {
        	String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");

        	// isCurrentTrack is false for a null or empty file, so positions of other tracks are
        	// ignored.
        	if(episode.isCurrentTrack(file)) 
        	{
				int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				
    			if(episode.getSeekBar() != null)
    			{
    				episode.seekBar.setProgress(seekPosition);
    				episode.setCurrentTime(TimeFormatter.formatPosition(seekPosition));
    			}
    			
    			// The position is saved even when no seek bar view exists, so restoreSavedPosition
    			// can apply it the next time the track is shown.
    			if(episode.audioCache != null)
	            	episode.audioCache.putInt(file, seekPosition);
    		}
        }
        else if("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
        }
        else if("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
        {
        	// A missing extra yields -1, which is passed on to showTrack; showTrack returns
        	// without changes if the playlist is null or yields no item for that index.
        	int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
        	if(newTrackIndex != episode.currentTrackIndex)
			{
        		episode.showTrack(newTrackIndex);
			}
        }
        else if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
        {
        	// The error label is shown only while the service is bound.
        	if(episode.audioService != null)
				episode.showStatus(CacheStatus.ERROR);
        }
    }
}
