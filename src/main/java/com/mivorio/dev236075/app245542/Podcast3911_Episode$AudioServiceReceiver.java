/*
 * Copies audio service broadcasts onto the episode screen. Play-state changes drive the play and
 * pause buttons, the pulse animation and the status line. Position updates move the seek bar and
 * are stored per file in the cache service, and a track change reloads the screen for the new
 * index. State changes are applied only when the broadcast's item is the playlist's current item
 * and that item is the track being shown; otherwise the screen is reset to its idle look.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3911_Episode$AudioServiceReceiver extends
		BroadcastReceiver
{
	/**
	 * Activity whose views, services and playlist the branches below update.
	 */
	final Podcast3911_Episode activity;

	public Podcast3911_Episode$AudioServiceReceiver(Podcast3911_Episode activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
		{
			final String newState =
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			final int playerType =
					intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			final AudioItem currentItem =
					intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			
			// All five conditions must hold: player type 2 (the type the activity puts in its PLAY
			// intents), a playlist, an item in the broadcast, the playlist's current index equal
			// to the shown track, and that item matching the playlist's current item. A broadcast
			// about any other track goes to the reset branch.
			if (playerType == 2 &&
					activity.playlist != null
					&& currentItem != null
					&& activity.playlist.getCurrentIndex() == activity.currentTrackIndex &&
					currentItem.isSameAs(activity.playlist.getCurrentItem()))
			{
				// newState must be exactly the name of a PlayerState constant.
				PlayerState playerState = PlayerState.valueOf(newState);
				activity.updatePlayPauseButtons(playerState == PlayerState.Playing);
				
				if (playerState == PlayerState.Playing)
				{
					activity.refreshSeekBar();
					activity.startPulse();
					activity.setStatusText(activity.resolveStatus(
							activity.getCurrentFileUrl(), CacheStatus.PLAYING));
				}
				else if (playerState == PlayerState.Paused)
				{
					activity.stopPulse();
					activity.setStatusText(CacheStatus.PAUSED);
				}
				else if (playerState == PlayerState.Stopped)
				{
					activity.resetProgress();
					activity.startPulse();
					activity.setStatusText(activity.resolveStatus(
							activity.getCurrentFileUrl(), CacheStatus.STOPPED));
				}
				else if (playerState == PlayerState.Preparing)
				{
					activity.startPulse();
					if (activity.playlist != null)
					{
						// Buffering text appears only for downloadable items that the cache does
						// not yet hold; for other items the status line is left as it was.
						final AudioItem currentAudioItem = activity.playlist.getItem(activity.currentTrackIndex);
						if (currentAudioItem != null && currentAudioItem.isDownloadable())
						{
							boolean isReady = false;
							if (activity.cacheService != null)
								isReady = activity.cacheService.isReady(currentAudioItem.getUrl());
							if (!isReady)
								activity.setStatusMessage(activity.getString(R.string.buffering));
						}
					}
				}

				if (PlayerState.valueOf(newState) == PlayerState.Playing)
				{
					activity.updateGotoItem();
				}
			}
			else
			{
				// The broadcast concerns another track or player, so the shown track is drawn as
				// idle: zero progress and the play button showing.
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
				activity.startPulse();
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
		{
			final String filename =
					intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// isCurrentFile rejects a null or empty name and any file other than the shown track's
			// URL.
			if (activity.isCurrentFile(filename))
			{
				int seekPosition =
						intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (activity.getSeekBar() != null)
				{
					// getSeekBar has just cached the bar in activity.seekBar, so this direct field
					// access is covered by the null check above.
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.formatTime(seekPosition));
				}
				// The stored position is what updateTimeFor and refreshSeekBar read back later to
				// restore this file's seek bar.
				if (activity.cacheService != null)
					activity.cacheService.putInt(filename, seekPosition);
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action))
		{
			// Now-playing text changes are ignored here
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
		{
			int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// A missing extra gives -1; loadTrack is called only when the index differs from the
			// shown one.
			if (newTrackIndex != activity.currentTrackIndex)
				activity.loadTrack(newTrackIndex);
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
		{
			// The error label is shown only while the audio service is bound.
			if (activity.audioService != null)
			{
				activity.setStatusText(CacheStatus.ERROR);
			}
		}
	}
}
