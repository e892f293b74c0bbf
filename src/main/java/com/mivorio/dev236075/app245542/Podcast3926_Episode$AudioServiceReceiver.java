/*
 * Feeds broadcasts from the audio service into the episode screen: player state changes, position
 * ticks, track changes and errors. A state change is applied in full only when the service reports
 * player type 2 and the playlist's current item is the track on screen. Otherwise the screen
 * resets its progress display and shows the play button. Position ticks move the seek bar and time
 * label and store the position in the cache service under the file's URI, so showing the track
 * again restores it.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3926_Episode$AudioServiceReceiver
extends BroadcastReceiver
{
	/* package */ final Podcast3926_Episode episode;
	
	public Podcast3926_Episode$AudioServiceReceiver(final Podcast3926_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
		{
			final String playerState = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			// Null for a missing or unknown name; the first branch below then ignores the
			// broadcast.
			final PlayerState state = parsePlayerState(playerState);
			final int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			
			if (state == null)
			{
				// Unknown player state
			}
			else if (playerType == 2
				&& this.episode.playlist != null
				&& currentItem != null
				&& this.episode.playlist.getCurrentIndex() == this.episode.currentTrack
				&& currentItem.isSameAs(this.episode.playlist.getCurrentItem())
			)
			{
				this.episode.updatePlayerState(state);
				
				if (state == PlayerState.Playing)
				{
					this.episode.updateGotoTrackItem();
				}
			}
			else
			{
				// Playback elsewhere, or by another player type, leaves this track at 0:00 with
				// the play button showing.
				this.episode.resetProgress();							

				this.episode.updateControls(false);
				this.episode.startPositionTimer();
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
		{
			final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (this.episode.isCurrentTrack(filename))
			{
				// Position defaults to 0 when the extra is missing, which moves the bar back to
				// the start.
				int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (this.episode.getSeekBar() != null)
				{
					this.episode.seekBar.setProgress(seekPosition);
					this.episode.setCurrentTime(TimeFormatter.formatTime(seekPosition));
				}
				if (this.episode.cacheService != null)
				{
					// Saving each tick lets restoreProgress and startPlayback resume from here
					// later.
					this.episode.cacheService.putInt(filename, seekPosition);
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// Ignored
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
		{							
			int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// A missing index reads as -1. The same index as shown, or one the playlist rejects,
			// leaves the screen unchanged.
			if (trackIndex != this.episode.currentTrack
				&& this.episode.playlist != null
				&& this.episode.playlist.isValidIndex(trackIndex))
			{
				this.episode.showTrack(trackIndex);
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
		{
			// Errors are shown only while the audio service is bound.
			if (this.episode.audioService != null)
			{
				this.episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
	
	/**
	 * Maps a state name to its PlayerState constant and returns null both for null and for a name
	 * valueOf rejects. For example "Playing" gives PlayerState.Playing, while "playing" gives null
	 * because enum names are case-sensitive.
	 */
	private static PlayerState parsePlayerState(final String name)
	{
		if (name == null)
		{
			return null;
		}
		try
		{
			return PlayerState.valueOf(name);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
	
}
