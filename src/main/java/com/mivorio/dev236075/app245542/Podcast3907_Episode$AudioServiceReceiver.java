/*
 * Turns audio-service broadcasts into playback UI on the episode screen: play and pause buttons,
 * seek bar, elapsed time, status text and its animation. A state change is applied only when it
 * comes from player type 2, the activity's playlist sits on the displayed track and the broadcast
 * item is that same item. Every other state change resets the progress and shows the play button.
 * Position ticks are also written into the audio cache, and a track change from the service makes
 * the activity load the new index.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3907_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast3907_Episode activity;
	
	public Podcast3907_Episode$AudioServiceReceiver(Podcast3907_Episode context)
	{
		super();
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
		{
			String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// All conditions must hold. For example, with playlist current index 3 and displayed
			// index 3 the check passes. With displayed index 2 it fails and falls through to the
			// reset branch below.
			if (playerType == 2 && activity.playlist != null && currentItem != null && activity.playlist.getCurrentIndex() == activity.currentTrackIndex)
			{
				// The broadcast item must also match the playlist's current item; otherwise progress
				// and buttons are reset.
				if (currentItem.isSameItem(activity.playlist.getCurrentItem()))
				{
					// stateName must be the name of a PlayerState constant.
					PlayerState state = PlayerState.valueOf(stateName);
					activity.updatePlayPauseButtons(state == PlayerState.Playing);
					if (state == PlayerState.Playing)
					{
						activity.showPlaybackProgress();
						
						activity.startStatusAnimation();
						// resolveStatus prefers the state the cache stores for this URL. PLAYING
						// is shown only when the cache reports NONE or is not bound.
						activity.showStatus(activity.resolveStatus(activity.getCurrentUri(), CacheStatus.PLAYING));
					}
					else if (state == PlayerState.Paused)
					{
						activity.pauseStatusAnimation();
						
						// PAUSED is shown directly, without consulting the cache state.
						activity.showStatus(CacheStatus.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						activity.resetProgress();
						
						activity.startStatusAnimation();
						activity.showStatus(activity.resolveStatus(activity.getCurrentUri(), CacheStatus.STOPPED));
					}
					else if (state == PlayerState.Preparing)
					{
						activity.startStatusAnimation();
						
						if (activity.playlist != null)
						{
							AudioItem activeItem = activity.playlist.getItem(activity.currentTrackIndex);
							// Buffering text appears only for a downloadable item that the cache
							// does not hold ready, or when no cache is bound; otherwise the status
							// line keeps its text.
							if (activeItem != null && activeItem.isDownloadable() && (activity.audioCache == null || !activity.audioCache.isReady(activeItem.getUrl())))
							{
								activity.setStatusText(activity.getString(R.string.buffering));
							}
						}
					}
					
					if (PlayerState.valueOf(stateName) == PlayerState.Playing)
					{
						/* Only update the goto current track item when playback
						 * starts, not when it stops */
						activity.updateGotoItem();
					}
				}
				else
				{
					// Same index but a different item, e.g. after the playlist changed, so the
					// screen falls back to a stopped look.
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.startStatusAnimation();
				}
			}
			else
			{
				activity.resetProgress();
				activity.updatePlayPauseButtons(false);
				activity.startStatusAnimation();
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
		{
			String currentUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// isCurrentTrack rejects a null or empty FILE value, so position ticks for other
			// tracks are ignored.
			if (activity.isCurrentTrack(currentUrl))
			{
				int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				
				if (activity.getSeekBar() != null)
				{
					// The position goes to the bar and, formatted, to the elapsed-time label only
					// when the seek bar exists.
					activity.seekBar.setProgress(seekPosition);

					String time = TimeFormatter.formatPosition(seekPosition);
					activity.setTimeCurrent(time);
				}
				if (activity.audioCache != null)
				{
					// Stored per URL so that updateProgressFor and showPlaybackProgress can
					// restore the position later, even with no player bound.
					activity.audioCache.putInt(currentUrl, seekPosition);
				}
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			/* Ignored */
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
		{
			int index = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// A missing extra gives -1. Reloading is skipped when the index is already the
			// displayed one, and loadTrack does nothing when the playlist has no item at the
			// index.
			if (index != activity.currentTrackIndex)
			{
				activity.loadTrack(index);
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
		{
			if (activity.audioService != null)
			{
				// The error status is shown only while a player is bound.
				activity.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
