/*
 * Forwards audio-service broadcasts about playback state, seek position and track changes to the
 * episode screen. A state change is applied only when it comes from player type 2, the value this
 * screen sends in its play intents, and when it refers to the playlist position and item the
 * screen shows; any other state change resets the seek bar and shows idle controls. Position
 * updates move the seek bar and are stored in the cache service under the file's URL.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3927_Episode$AudioServiceReceiver extends BroadcastReceiver 
{
	final Podcast3927_Episode episode;

	public Podcast3927_Episode$AudioServiceReceiver(Podcast3927_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
		{
			String statusName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int player = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// Every condition must hold; a broadcast for another player, track or item goes to the
			// else branch.
			if ((player == 2) && (this.episode.playlist != null) && (currentItem != null) && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) && (currentItem.isSameAs(this.episode.playlist.getCurrentItem())))
			{
				// PlayerState.valueOf throws on a null or unknown STATE extra.
				this.episode.onPlayerStateChanged(PlayerState.valueOf(statusName));
				if (PlayerState.valueOf(statusName) == PlayerState.Playing)
					this.episode.updateGotoMenu();
			}
			else
			{
				this.episode.resetProgress();
				this.episode.updatePlayButtons(false);
				this.episode.resumeTimer();
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
		{
			String posFile = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// isCurrentFile rejects null and empty names, so a position with no FILE extra is
			// ignored.
			if (this.episode.isCurrentFile(posFile))
			{
				int pos = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (this.episode.getSeekBar() != null)
				{
					this.episode.seekBar.setProgress(pos);
					this.episode.setCurrentTime(TimeFormatter.formatMillis(pos));
				}
				if (this.episode.audioCache != null)
					this.episode.audioCache.putInt(posFile, pos);
			}
		}
		else if (!"com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
			{
				int newTrack = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
				// A different index reloads the screen; the same index is skipped to avoid
				// redrawing the shown track.
				if (newTrack != this.episode.currentTrack)
					this.episode.loadTrack(newTrack);
			}
			else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action) && (this.episode.audioService != null))
			{
				this.episode.showStatus(CacheStatus.ERROR);
			}
		}
	}
}
