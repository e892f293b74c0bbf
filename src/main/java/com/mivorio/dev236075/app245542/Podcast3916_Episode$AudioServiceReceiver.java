/*
 * Keeps the episode screen's controls, seek bar and status in step with playback broadcasts.
 * STATE_CHANGED is acted on only when the player type extra is 2, the playlist's current index
 * equals the shown track, and the broadcast item is that same item. In that case the player state
 * decides between running, pausing or resetting the progress updates, or showing a buffering
 * message. Any other STATE_CHANGED clears the progress and shows the play button. POSITION_CHANGED
 * moves the seek bar and stores the position in the cache, TRACK_CHANGED switches the shown track,
 * and ERROR shows an error status while the service is bound.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3916_Episode$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity that every branch updates; the receiver holds no other state.
     */
    final Podcast3916_Episode episode;

    public Podcast3916_Episode$AudioServiceReceiver(Podcast3916_Episode episodeactivity)
    {
        super();
        episode = episodeactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
        {
            String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");

            // All five conditions must hold. A broadcast about another player type or another
            // track, or one with no item, falls to the else branch, which clears the progress
            // display.
            if ((playerType == 2) && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.currentTrackIndex
                    && item.isSameItem(episode.playlist.getCurrentItem()))
            {
                // valueOf throws on a null or unknown name, so the STATE extra must be an exact
                // PlayerState constant name.
                PlayerState state = PlayerState.valueOf(stateName);

                episode.updateControls(state == PlayerState.Playing);

                if (state == PlayerState.Playing)
                {
                    episode.updateProgress();
                    episode.startProgressUpdates();

                    // resolveStatus prefers the state the cache has recorded. It falls back to
                    // PLAYING only when the cache reports NONE or is not bound.
                    CacheStatus cacheStatus = episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING);

                    episode.showStatus(cacheStatus);
                }
                else if (state == PlayerState.Paused)
                {
                    episode.stopProgressUpdates();

                    episode.showStatus(CacheStatus.PAUSED);
                }
                else if (state == PlayerState.Stopped)
                {
                    // Stopped rewinds the shown position to 0:00 but keeps the ticker running.
                    episode.resetProgress();

                    episode.startProgressUpdates();

                    CacheStatus cacheStatus = episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED);
                    episode.showStatus(cacheStatus);
                }
                else if (state == PlayerState.Preparing)
                {
                    episode.startProgressUpdates();
                    
                    if (episode.playlist != null)
                    {
                        AudioItem cur = episode.playlist.getItem(episode.currentTrackIndex);
                        
                        if (cur != null && cur.isStreamable())
                        {
                            // The buffering text appears only for a streamable item that the cache
                            // does not yet hold, or when the cache service is not bound.
                            if (episode.audioCache == null || !episode.audioCache.isReady(cur.getUri()))
                            {
                                episode.setStatusText(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }

                // Parses the state a second time; for Playing it refreshes the go-to-current menu
                // item after the controls and status are set.
                if (PlayerState.valueOf(stateName) == PlayerState.Playing)
                    episode.updateGotoMenu();
            }
            else
            {
                episode.resetProgress();
                episode.updateControls(false);
                episode.startProgressUpdates();
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
        {
            String from = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");

            // isCurrentUri is false for a null or empty URI, so position updates without a FILE
            // extra are ignored.
            if (episode.isCurrentUri(from))
            {
                int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);

                if (episode.getSeekBar() != null)
                {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.formatTime(position));
                }

                if (episode.audioCache != null)
                {
                    // Storing the position under the URI lets updateSavedPosition and
                    // updateProgress restore it when the track is shown again.
                    episode.audioCache.putInt(from, position);
                }
            }
        }
        else
        {
            if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // Now-playing text is not shown on this screen
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
            {
                // -1 is the default when the extra is absent. showTrack does nothing for an index
                // that has no playlist item.
                int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);

                if (trackIndex != episode.currentTrackIndex)
                    episode.showTrack(trackIndex);
            }
            else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
            {
                // The error status is shown only while the activity holds a bound service.
                if (episode.audioService != null)
                {
                    episode.showStatus(CacheStatus.ERROR);
                }
            }
        }
    }
}
