/*
 * Keeps the episode screen's playback controls in step with audio service broadcasts. It handles
 * player state, seek position, track changes and errors. State changes are applied only when the
 * broadcast names player type 2 and the playlist item this screen shows. Any other state change
 * resets the seek bar and buttons. Position updates are also written to the cache service, so
 * restoreProgress can resume from them later.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3931_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast3931_Episode episode;
    
    public Podcast3931_Episode$AudioServiceReceiver(Podcast3931_Episode episode2)
    {
        super();
        episode = episode2;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        
        if("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
        {
            final String newState = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.STATE");
            // The player type defaults to 0 when the extra is missing, which fails the type == 2
            // test and takes the reset branch.
            final int type = intent.getIntExtra(
                    "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            final AudioItem item = (AudioItem) intent.getParcelableExtra(
                    "com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
            
            // Verify that the player type and the playlist item match
            if(type == 2 && episode.playlist != null &&
                    item != null && episode.playlist.getCurrentIndex() ==
                            episode.currentTrack && item.isSameItem(
                                    episode.playlist.getCurrentItem()))
            {
                // All five checks above must hold: player type 2, a loaded playlist, a non-null
                // item, the playlist's current index equal to currentTrack, and the same item as
                // the playlist's current one.
                final PlayerState state = PlayerState.valueOf(newState);
                
                // Passing true hides the play button, shows the pause button, and sets the buttons
                // layout to use the pause listener.
                episode.updatePlayPauseButtons(
                        state == PlayerState.Playing);
                
                if(state == PlayerState.Playing)
                {
                    // syncPlaybackUi sets the seek bar's maximum and position from the service.
                    // While the player is playing, it also schedules progressUpdater after 1000
                    // ms.
                    episode.syncPlaybackUi();
                    episode.startTicker();
                    
                    // If pausing / streaming / playing is in effect, use that
                    // status
                    episode.showStatus(episode.resolveStatus(
                            episode.getCurrentUri(), CacheStatus.PLAYING));
                }
                else if(state == PlayerState.Paused)
                {
                    episode.stopTicker();
                    episode.showStatus(CacheStatus.PAUSED);
                }
                else if(state == PlayerState.Stopped)
                {
                    // A stop returns the seek bar to 0 and the time text to "0:00".
                    episode.resetProgress();
                    episode.startTicker();
                    
                    // When the fallback STOPPED is chosen, showStatus clears the text instead of
                    // printing it.
                    final CacheStatus status = episode.resolveStatus(
                            episode.getCurrentUri(), CacheStatus.STOPPED);
                    
                    episode.showStatus(status);
                }
                else if(state == PlayerState.Preparing)
                {
                    episode.startTicker();
                    
                    // Check to see whether we are buffering
                    if(episode.playlist != null)
                    {
                        final AudioItem preparedItem = episode.playlist
                                .getItem(episode.currentTrack);
                        
                        // "Buffering" is shown only for a remote item that the cache cannot yet
                        // serve, or when the cache service is unbound.
                        if(preparedItem != null && preparedItem.isRemote())
                        {
                            if(episode.cacheService == null ||
                                    (!episode.cacheService.isReady(
                                            preparedItem.getUri())))
                            {
                                episode.setStatusText(
                                        episode.getString(R.string.buffering));
                            }
                        }
                    }
                }
                
                // Runs after every matched state change, so the "go to track" menu item is
                // refreshed only when the new state is Playing.
                if(PlayerState.valueOf(newState) == PlayerState.Playing)
                {
                    episode.updateGoToTrackItem();
                }
            }
            else
            {
                // The message is for another player or item, so reset the
                // playback UI back to its original state
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.startTicker();
            }
        }
        else if("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
        {
            final String file = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.FILE");
            
            // isCurrentTrack rejects a null or empty file, so position broadcasts without FILE are
            // ignored.
            if(episode.isCurrentTrack(file))
            {
                final int seekPosition = intent.getIntExtra(
                        "com.mivorio.dev236075.app245542.extra.SEEK_POSITION",
                        0);
                
                if(episode.getSeekBar() != null)
                {
                    // The seek position is in milliseconds, matching the maximum that loadTrack
                    // sets as duration × 1000. For example, 90500 is shown as the formatted time
                    // of 90.5 seconds.
                    episode.seekBar.setProgress(seekPosition);
                    episode.setCurrentTimeText(
                            TimeFormatter.formatMillis(seekPosition));
                }
                
                // Also put the seek position in the cache so we resume at
                // the correct position
                if(episode.cacheService != null)
                {
                    // This stored value is what restoreProgress and syncPlaybackUi read back for
                    // the same URI.
                    episode.cacheService.putInt(file, seekPosition);
                }
            }
        }
        else if("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            // Now-playing text changes are ignored
        }
        else if("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
        {
            final int trackIndex = intent.getIntExtra(
                    "com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                    -1);
            
            // Reloads only when the index differs, so repeated broadcasts for the track already
            // shown do nothing.
            if(trackIndex != episode.currentTrack)
            {
                episode.loadTrack(trackIndex);
            }
        }
        else if("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
        {
            // Errors are shown only while the audio service is bound.
            if(episode.audioService != null)
            {
                // Show the error status
                episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
