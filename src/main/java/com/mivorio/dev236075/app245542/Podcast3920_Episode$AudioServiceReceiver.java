/*
 * Reflects audio service broadcasts on the episode screen. A state change for the shown track
 * switches the play and pause buttons, the seek bar, the progress ticker and the status text. A
 * state change for any other item resets the progress display. Position updates move the seek bar
 * and store the position in the cache service under the file URL. Track changes show the new
 * track, and errors set the ERROR status.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3920_Episode$AudioServiceReceiver extends BroadcastReceiver
{	
	/**
	 * The screen this receiver updates; it is fixed at construction.
	 */
	final Podcast3920_Episode episode;
	
	public Podcast3920_Episode$AudioServiceReceiver(Podcast3920_Episode episode) {
		super();
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String intentAction = intent.getAction();
		
		if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(intentAction))
		{
			// The state extra must be a PlayerState constant name. PlayerState.valueOf below
			// throws for any other name and for null.
			String newState = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
			
			// Ignore service events for other tracks
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
			// Applies only to player type 2 events while the playlist's playing index equals the
			// shown index and the event's item matches the playlist's current item. Any other state
			// event resets progress and shows the play button.
			if (playerType == 2 &&
					episode.playlist != null && currentItem != null &&
					episode.playlist.getPlayingIndex() == episode.currentTrackIndex &&
					currentItem.isSameAs(episode.playlist.getCurrentItem()))
			{
				PlayerState state = PlayerState.valueOf(newState);
				
				// Pause is shown only while Playing; Paused, Stopped and Preparing all show the
				// play button.
				episode.updatePlayPauseButtons(state == PlayerState.Playing);
				
				if (state == PlayerState.Playing)
				{
					episode.updateSeekBar();
					
					episode.startProgressTicker();
					
					// resolveStatus keeps a recorded cache state such as DOWNLOADED. It falls back
					// to PLAYING only when the cache reports NONE or is not bound.
					episode.updateStatusText(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.PLAYING));
				}
				else if (state == PlayerState.Paused)
				{
					episode.stopProgressTicker();
					
					episode.updateStatusText(CacheStatus.PAUSED);
				}
				else if (state == PlayerState.Stopped)
				{
					// Stopping rewinds the display to 0:00 and then restarts the ticker.
					episode.resetProgress();
					episode.startProgressTicker();
					episode.updateStatusText(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.STOPPED));
				}
				else if (state == PlayerState.Preparing)
				{
					episode.startProgressTicker();
					
					if (episode.playlist != null)
					{
						AudioItem curTrack = episode.playlist.getItem(episode.currentTrackIndex);
						// Buffering is shown only for a downloadable track that the cache does not
						// report ready. With no cache service, every downloadable track counts as
						// not ready.
						if (curTrack != null && curTrack.isDownloadable() && (episode.cacheService == null || !episode.cacheService.isReady(curTrack.getFileUrl())))
							episode.showStatusText(episode.getString(R.string.buffering));
					}
				}
				
				state = PlayerState.valueOf(newState);
				if (state == PlayerState.Playing)
					episode.updateGotoCurrentItem();
			}
			else
			{
				// Different track
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.startProgressTicker();
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(intentAction))
		{
			String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
			// isCurrentFile rejects null and empty names, so position events without a file extra
			// are ignored.
			if (episode.isCurrentFile(file))
			{
				int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null)
				{
					// The position goes straight into the seek bar, whose maximum is set in
					// milliseconds, and is formatted as a time.
					episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatTime(position));
				}
				
				// The stored position is what refreshProgressFromCache and updateSeekBar read back
				// when the track is shown again without a prepared player.
				if (episode.cacheService != null)
					episode.cacheService.putInt(file, position);
			}
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction))
		{
			// Nothing to update for now-playing text
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(intentAction))
		{
			// A missing index gives -1. That differs from any valid shown index and is passed to
			// showTrack, which leaves the screen unchanged when the playlist has no item for it.
			int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
			
			if (trackIndex != episode.currentTrackIndex)
				episode.showTrack(trackIndex);
		}
		else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(intentAction))
		{
			// The error status is set only while the audio service is bound.
			if (episode.audioService != null)
				episode.updateStatusText(CacheStatus.ERROR);
		}
	}
}
