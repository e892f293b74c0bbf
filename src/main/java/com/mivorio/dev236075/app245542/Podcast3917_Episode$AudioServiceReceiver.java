/*
 * Turns audio service broadcasts into updates on the episode screen. Player state changes drive
 * the play/pause buttons, the progress timer and the status line. Position updates move the seek
 * bar and store the position in the cache service. A track change loads the new track. State
 * changes are applied only when they concern the item the screen shows; any other state change
 * resets the screen to a stopped look.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3917_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast3917_Episode episode;

	public Podcast3917_Episode$AudioServiceReceiver(Podcast3917_Episode podcast3917_episode)
	{
		super();
		episode = podcast3917_episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String s = intent.getAction();
		if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(s))
		{
			String s1 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int i = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem audioitem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// All of these must hold: player type 2, a loaded playlist, the playlist's current
			// index equal to the shown track, and the broadcast item being the same item as the
			// playlist's current one. Example: if the service plays index 3 while the screen shows
			// index 5, the index test fails and the reset branch runs.
			boolean flag = i == 2 && episode.playlist != null && audioitem != null && episode.playlist.getCurrentIndex() == episode.trackIndex && audioitem.isSameItem(episode.playlist.getCurrentItem());
			if(flag)
			{
				// STATE must be the name of a PlayerState constant. A null or unknown value makes
				// valueOf throw.
				PlayerState playerstate = PlayerState.valueOf(s1);
				episode.updatePlayPauseButtons(playerstate == PlayerState.Playing);
				if(playerstate == PlayerState.Playing)
				{
					episode.updateSeekBarProgress();
					episode.startProgressTimer();
					episode.setStatusText(episode.getStateOrDefault(episode.getCurrentFileUrl(), CacheStatus.PLAYING));
				} else
				if(playerstate == PlayerState.Paused)
				{
					episode.stopProgressTimer();
					episode.setStatusText(CacheStatus.PAUSED);
				} else
				if(playerstate == PlayerState.Stopped)
				{
					episode.resetProgress();
					episode.startProgressTimer();
					episode.setStatusText(episode.getStateOrDefault(episode.getCurrentFileUrl(), CacheStatus.STOPPED));
				} else
				if(playerstate == PlayerState.Preparing)
				{
					episode.startProgressTimer();
					if(episode.playlist != null)
					{
						AudioItem audioitem1 = episode.playlist.getItem(episode.trackIndex);
						// While preparing, "buffering" is shown for a remote item that the cache
						// cannot serve yet, or for a remote item when no cache service is bound.
						if(audioitem1 != null && audioitem1.isRemote() && (episode.cacheService == null || !episode.cacheService.isReady(audioitem1.getUrl())))
							episode.setStatusMessage(episode.getString(R.string.buffering));
					}
				}
				if(PlayerState.valueOf(s1) == PlayerState.Playing)
					episode.updateGotoItem();
			} else
			{
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.startProgressTimer();
			}
			return;
		}
		if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(s))
		{
			String s2 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// The position in ms goes to the seek bar and is stored in the cache service under the
			// file URL. restoreSavedPosition and updateSeekBarProgress later read it back with
			// getInt.
			if(episode.isCurrentFile(s2))
			{
				int j = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if(episode.getSeekBar() != null)
				{
					episode.seekBar.setProgress(j);
					episode.setCurrentTime(TimeFormatter.formatMillis(j));
				}
				if(episode.cacheService != null)
					episode.cacheService.putInt(s2, j);
			}
			return;
		}
		if("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
		{
			return;
		}
		if("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(s))
		{
			int k = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			// The default of -1 differs from any loaded index. loadTrack itself returns early when
			// the playlist has no item at the index.
			if(k != episode.trackIndex)
				episode.loadTrack(k);
			return;
		}
		// Playback errors set the ERROR label only while the audio service is bound.
		if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(s) && episode.audioService != null)
			episode.setStatusText(CacheStatus.ERROR);
	}
}
