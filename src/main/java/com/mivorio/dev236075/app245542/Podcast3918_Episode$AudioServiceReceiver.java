/*
 * Turns audio-service broadcasts into updates on the episode screen. A state change is applied
 * only when it comes from player type 2 and concerns the track the screen shows; any other state
 * change resets the screen's progress and shows the play control. Position changes for the shown
 * file move the seek bar and time label and store the position in the cache, where
 * updateProgressFor and updateSeekBar read it back later. Track changes switch the screen to the
 * new index, and errors mark the status while a service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3918_Episode$AudioServiceReceiver extends BroadcastReceiver
{

	/**
	 * The screen this receiver updates; all branches act on its fields and methods.
	 */
	final Podcast3918_Episode episode;

	public Podcast3918_Episode$AudioServiceReceiver(Podcast3918_Episode episode2)
	{
		super();
		episode = episode2;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
		{
			String stateText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			// getParcelableExtra returns null when the extra is missing, which makes playerMatches
			// false and sends the broadcast to the reset branch.
			AudioItem playingItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// State applies only for player type 2, when the playlist's playing index is the shown
			// index and the item matches the playlist's current item.
			boolean playerMatches = (playerType == 2) && (this.episode.playlist != null) && (playingItem != null) && (this.episode.playlist.getPlayingIndex() == this.episode.currentIndex);
			if (playerMatches && playingItem.isSameAs(this.episode.playlist.getCurrentItem()))
			{
				// valueOf throws for a missing or unknown state name; the state text is parsed
				// twice, once to apply it and once to compare with Playing.
				this.episode.updatePlayerState(PlayerState.valueOf(stateText));
				// Only the Playing state refreshes the go-to-current-track item.
				if (PlayerState.valueOf(stateText) == PlayerState.Playing)
					this.episode.updateGotoItem();
			} else
			{
				// A broadcast about another item, index or player clears this screen: seek bar and
				// time to 0, play button shown, progress ticker stopped.
				this.episode.resetProgress();
				this.episode.setPlaybackControls(false);
				this.episode.hideProgress();
				return;
			}
		} else
		if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
		{
			String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// isCurrentFile rejects null and empty URIs before comparing with the shown file.
			if (episode.isCurrentFile(fileUri))
			{
				int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null)
				{
					// getSeekBar fills the seekBar field as a side effect, which is why this line
					// can use the field directly.
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime( TimeFormatter.formatPosition(seekPosition));
				}
				// The position is written to the cache even when no seek bar is found, so it
				// survives for the next visit.
				if ( episode.audioCache != null)
					episode.audioCache.putInt(fileUri, seekPosition);
				return;
			}
		} else
		if (!"com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// The now-playing-text action falls through all branches with nothing done; a
			// TRACK_CHANGED without an index gives -1, which differs from any shown index and is
			// passed to showTrack like any other; ERROR only marks the status while a service is
			// bound.
			if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
			{
				int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
				if (trackIndex != episode.currentIndex)
					episode.showTrack(trackIndex);
			} else
			if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action) && episode.audioService != null)
				episode.setStatus(CacheStatus.ERROR);
		}
	}
}
