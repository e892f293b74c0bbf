/*
 * Keeps the episode screen in step with the audio service's broadcasts. State changes are applied
 * only when they concern the track the screen shows; any other state broadcast resets the bar to
 * the play look. Position changes move the seek bar and are stored in the cache as that file's
 * resume point. A track change shows the new track, and an error sets the ERROR status while the
 * audio service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3909_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast3909_Episode episode;

	public Podcast3909_Episode$AudioServiceReceiver(Podcast3909_Episode episode)
	{
		this.episode = episode;
	}

	/**
	 * Null or unknown names give null, which the caller treats as nothing to apply.
	 */
	private static PlayerState parsePlayerState(String state)
	{
		if (state == null)
			return null;
		try
		{
			return PlayerState.valueOf(state);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
		{
			String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// The state is applied only for player type 2, when the playlist's current index is
			// the shown track and the broadcast item matches the playlist's current item. Any other
			// state broadcast resets the bar and shows the play button.
			if ((playerType == 2) && (episode.playlist != null) && (currentItem != null) && (episode.playlist.getCurrentIndex() == episode.currentTrack) && (currentItem.isSameItem(episode.playlist.getCurrentItem())))
			{
				PlayerState playerState = parsePlayerState(state);
				if (playerState != null)
				{
					Podcast3909_Episode.applyPlayerState(episode, playerState);
					if (playerState == PlayerState.Playing)
						episode.updateGotoItemVisibility();
				}
			}
			else
			{
				episode.resetSeekBar();
				Podcast3909_Episode.showPlayButton(episode);
				episode.startProgressTimer();
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
		{
			String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			if (episode.isCurrentFile(file))
			{
				int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null)
				{
					// getSeekBar has just filled the field, so it is used directly.
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatTime(position));
				}
				// updateProgressFor reads this value back when the track is shown again.
				if (episode.cacheService != null)
					episode.cacheService.putInt(file, position);
			}
		}
		else if (!"com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
			{
				int track = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
				// A missing index gives -1; an index equal to the shown track is skipped, so a
				// repeated broadcast does not rebuild the screen.
				if (track != episode.currentTrack)
					Podcast3909_Episode.showTrackStatic(episode, track);
			}
			else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action) && episode.audioService != null)
			{
				Podcast3909_Episode.setStatusTextStatic(episode, CacheStatus.ERROR);
			}
		}
	}
}
