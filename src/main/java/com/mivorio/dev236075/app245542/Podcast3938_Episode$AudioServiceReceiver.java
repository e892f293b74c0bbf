package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the episode screen from player broadcasts.
 */
public class Podcast3938_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast3938_Episode episode;

	public Podcast3938_Episode$AudioServiceReceiver(Podcast3938_Episode podcast3938_Episode)
	{
		super();
		episode = podcast3938_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
		{   // The player state has changed
			String stateString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// If this item is from the currently selected playlist, perform any necessary visibility changes
			// to the UI components
			if ((playerType == 2)
				&& (episode.playlist != null)
				&& (item != null)
				&& (episode.playlist.getCurrentIndex() == episode.currentTrack)
				&& (item.matches(episode.playlist.getCurrentItem())))
			{
				// Enum.valueOf throws when the STATE extra is missing or unknown.
				PlayerState state = PlayerState.valueOf(stateString);
				episode.setPlayPauseVisible(state == PlayerState.Playing);
				
				if (state == PlayerState.Playing)
				{   // Restore the progress UI
					episode.syncPlaybackUi();
					episode.startProgressTimer();
					episode.setStatus(episode.statusOr(episode.getCurrentFile(), CacheStatus.PLAYING));
				}
				else if (state == PlayerState.Paused)
				{
					episode.stopProgressTimer();
					episode.setStatus(CacheStatus.PAUSED);
				}
				else if (state == PlayerState.Stopped)
				{   // Reset the progress UI
					episode.resetProgress();
					// The timer is also started after a stop, as showTrack does.
					episode.startProgressTimer();
					episode.setStatus(episode.statusOr(episode.getCurrentFile(), CacheStatus.STOPPED));
				}
				else if (state == PlayerState.Preparing)
				{
					episode.startProgressTimer();
					boolean waitingToCache = false;
					if (episode.playlist != null)
					{
						AudioItem playlistItem = episode.playlist.getItem(episode.currentTrack);
						if (playlistItem != null)
						{
							waitingToCache = playlistItem.requiresCaching() &&
								(episode.audioCacheService == null || !episode.audioCacheService.isReady(playlistItem.getUri()));
						}
					}
					if (waitingToCache)
					{   // We're preparing after caching
						episode.setStatusText(episode.getString(R.string.buffering));
					}
				}
				if (state == PlayerState.Playing)
				{   // Update the state of the "go to current track" menu item
					episode.updateGotoItem();
				}
			}
			else
			{   // Reset the progress and show the play button
				episode.resetProgress();
			    episode.setPlayPauseVisible(false);
				episode.startProgressTimer();
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
		{
			String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (episode.isCurrentFile(file))
			{   // Save the current position of the current item
				// Position is in ms, defaulting to 0. Storing it lets restoreProgress show it when
				// the track is reopened.
				int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				// Update the progress bar
				if (episode.getSeekBar() != null)
				{
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				// Save the current progress
				if (episode.audioCacheService != null)
				{
					episode.audioCacheService.putInt(file, position);
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{   // Now-playing text changes are ignored here
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
		{   // The track has been changed programmatically
			// -1 when the extra is missing. showTrack ignores indices with no item.
			int currentTrack = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			if (currentTrack != episode.currentTrack)
			{
				episode.showTrack(currentTrack);
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
		{   // Audio playback failed, so show the error status
			// The error status is shown only while the audio service is bound.
			if (episode.audioService != null)
			{
				episode.setStatus(CacheStatus.ERROR);
			}
		}
	}
}
