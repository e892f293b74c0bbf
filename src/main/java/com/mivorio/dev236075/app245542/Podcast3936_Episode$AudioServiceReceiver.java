/*
 * Receives audio service broadcasts and keeps the episode screen's play and pause buttons, seek
 * bar, progress timer and status text in step with playback. A state change only drives the screen
 * when it comes from player type 2 and concerns the track that is both the playlist's current
 * index and the shown track; any other state change resets the controls to a stopped look.
 * Position updates for the shown track move the seek bar and are saved in the cache as that
 * track's resume position, and track changes redraw the screen for the new index.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3936_Episode$AudioServiceReceiver extends BroadcastReceiver 
{
	final Podcast3936_Episode episode;
	
	public Podcast3936_Episode$AudioServiceReceiver(Podcast3936_Episode _episode)
	{
		episode = _episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			
			// All five conditions must hold: the index must match the shown track, and the
			// broadcast item must also be the same as the playlist's current item.
			if((playerType == 2) && (episode.playlist != null) && (item != null)
					&& (episode.playlist.getCurrentIndex() == episode.currentTrack) && (item.isSameAs(episode.playlist.getCurrentItem())))
			{
				// Show/hide the Play/Pause button as appropriate
				PlayerState playState = PlayerState.valueOf(state);
				
				// valueOf just above throws if STATE is null or not a PlayerState name; the button
				// shows pause only while Playing.
				episode.showPlayButton(playState == PlayerState.Playing);
				
				if(playState == PlayerState.Playing)
				{
					episode.refreshSeekBar();
					episode.startProgressTimer();
					episode.setStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
				}
				else if(playState == PlayerState.Paused)
				{
					episode.stopProgressTimer();
					episode.setStatusText(CacheStatus.PAUSED);
				}
				else if(playState == PlayerState.Stopped)
				{
					episode.resetProgress();
					episode.startProgressTimer();
					episode.setStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
				}
				else if(playState == PlayerState.Preparing)
				{
					// Preparing a downloadable item that the cache does not report as ready, or
					// with no cache bound, is shown as buffering.
					episode.startProgressTimer();
					
					// Check if downloading
					if(episode.playlist != null)
					{
						AudioItem playItem = episode.playlist.getItem(episode.currentTrack);
						if((playItem != null) && (playItem.isDownloadable()) && ((episode.audioCache == null) || (!episode.audioCache.isReady(playItem.getUrl()))))
						{
							episode.setStatusMessage(episode.getString(R.string.buffering));
						}
					}
				}
				
				if(PlayerState.valueOf(state) == PlayerState.Playing)
				{
					episode.updateGotoMenuItem();
				}
			}
			else
			{
				// The broadcast concerns another track or player type, so the shown track is drawn
				// at zero with the play button visible.
				episode.resetProgress();
				episode.showPlayButton(false);
				episode.startProgressTimer();
			}
		}
		else if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
		{
			String filePath = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			
			// Check if current track is playing
			if(episode.isCurrentTrack(filePath))
			{
				// Defaults to 0 when absent; the same value is stored through putInt as this
				// track's resume position.
				int seekPos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if(episode.getSeekBar() != null)
				{
					// getSeekBar fills the seekBar field, so reading the field right after its
					// non-null check is valid.
					episode.seekBar.setProgress(seekPos);
					episode.setCurrentTimeText(TimeFormatter.formatTime(seekPos));
				}
				if(episode.audioCache != null)
				{
					episode.audioCache.putInt(filePath, seekPos);
				}
			}
		}
		else if("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// Ignore
		}
		else if("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
		{
			int index = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// An index equal to the shown track is skipped so the screen is not redrawn for no
			// change.
			if(index != episode.currentTrack)
			{
				// Update the display
				episode.showTrack(index);
			}
		}	
		else if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
		{
			// The error is only shown while the audio service is bound.
			if(episode.audioService != null)
			{
				// Error, show
				episode.setStatusText(CacheStatus.ERROR);
			}
		}
	}
}
