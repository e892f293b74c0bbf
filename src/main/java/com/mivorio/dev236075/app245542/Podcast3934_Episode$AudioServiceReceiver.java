/*
 * Reacts to audio service broadcasts for the episode screen. Player state changes drive the play
 * and pause buttons, seek bar, ticker and status text; position updates move the seek bar and save
 * the resume point; track changes switch the shown track. A state change is applied in full only
 * when it comes from player type 2 and the playlist's current item is the track on screen. Any
 * other state change resets the seek bar and shows the play button.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3934_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity updated by this receiver; set once in the constructor.
     */
    final Podcast3934_Episode episode;


    public Podcast3934_Episode$AudioServiceReceiver(Podcast3934_Episode podcast3934_episode)
    {
        super();
        episode = podcast3934_episode;
    }

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		String file;
		String currentState;
		int playerType;
		AudioItem currentItem;
		if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
		{
			currentState = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// All tests must hold: the player type this screen starts playback with, a playlist,
			// an item in the extra, the playlist's current index equal to the shown track, and
			// that item matching the playlist's current one.
			if(playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && currentItem.isSameItem(episode.playlist.getCurrentItem()))
			{
				// valueOf throws if the STATE extra is missing or not a PlayerState name.
				PlayerState state = PlayerState.valueOf(currentState);
				episode.updatePlayPauseButtons(state == PlayerState.Playing);

				if(state == PlayerState.Playing)
				{
					episode.updateSeekBar();
					episode.startTicker();
					// resolveStatus prefers the cache's state for the file, so a file cached as
					// DOWNLOADED shows DOWNLOADED; PLAYING is used only when the cache reports
					// NONE or is unbound.
					episode.applyPlaybackStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
				}
				else if(state == PlayerState.Paused)
				{
					episode.stopTicker();
					episode.applyPlaybackStatus(CacheStatus.PAUSED);
				}
				else if(state == PlayerState.Stopped)
				{
					episode.resetSeekBar();
					episode.startTicker();
					episode.applyPlaybackStatus(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
				}
				else if(state == PlayerState.Preparing)
				{
					episode.startTicker();
					if(episode.playlist != null)
					{
						AudioItem currentItemFromPlaylist = episode.playlist.getItem(episode.trackIndex);
						// Buffering is shown only for remote items the cache cannot serve yet.
						if(currentItemFromPlaylist != null && currentItemFromPlaylist.isRemoteFile())
						{
							if(episode.audioCache == null || !episode.audioCache.isReady(currentItemFromPlaylist.getUri()))
								episode.showStatus(episode.getString(R.string.buffering));
						}
					}
				}
				PlayerState state2 = PlayerState.valueOf(currentState);
				if(state2 == PlayerState.Playing)
					episode.updateGotoMenuItem();
			}
			else
			{
				// Another track or player is active, so this screen drops back to an idle seek bar
				// and the play button.
				episode.resetSeekBar();
				episode.updatePlayPauseButtons(false);
				episode.startTicker();
			}
		}
		else if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
		{
			file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// isCurrentFile rejects null and empty names, so a POSITION_CHANGED without a FILE
			// extra is dropped.
			if(episode.isCurrentFile(file))
			{
				int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if(episode.getSeekBar() != null)
				{
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
				}

				// The position is stored as the file's resume point, which updateProgressFor and
				// updateSeekBar read back later.
				if(episode.audioCache != null)
					episode.audioCache.putInt(file, seekPosition);
			}
		}
		else if("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
		}
		else if("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
		{
			// -1 when the extra is missing; showTrack returns early when the playlist has no item
			// at the index.
			int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			if(trackIndex != episode.trackIndex)
				episode.showTrack(trackIndex);
		}
		else if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
		{
			// The error status is shown only while the audio service is bound.
			if(episode.audioService != null)
			{
				episode.applyPlaybackStatus(CacheStatus.ERROR);
			}
		}
	}
}
