/*
 * Turns the playback service's broadcasts into updates of the owning episode screen: play and
 * pause buttons, seek bar, time text, status line and shown track. A STATE_CHANGED event counts as
 * this screen's only when the player type is 2 and the playlist's current item is the one at the
 * episode's trackIndex. Any other state change resets the progress display instead. Position
 * updates go both to the seek bar and to the cache, so the last position survives after the screen
 * stops.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3923_Episode$AudioServiceReceiver extends BroadcastReceiver
{
  final Podcast3923_Episode episode;

  public Podcast3923_Episode$AudioServiceReceiver(Podcast3923_Episode episode)
  {
    this.episode = episode;
  }
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
    {
      String stateString = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
      int type = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
      AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
      // Example: with trackIndex 3, a type 2 event while the playlist's current index is 3 and the
      // item matches counts as current. The same event while the current index is 4, or with type
      // 0 (the default for a missing extra), takes the reset branch.
      boolean isCurrent =
        (type == 2 &&
         episode.playlist != null &&
         item != null &&
         episode.playlist.getCurrentIndex() == episode.trackIndex &&
         item.matches(episode.playlist.getCurrentItem()));
      if (isCurrent)
      {
        // valueOf needs the STATE extra to be an exact PlayerState name; a null or unknown name
        // throws.
        PlayerState state = PlayerState.valueOf(stateString);
        episode.updatePlayButtons(state == PlayerState.Playing);
        if (state == PlayerState.Playing)
        {
          episode.updateSeekBar();
          episode.showTimeText();
          // The cached state wins, so a state such as STREAMING stays on screen; PLAYING is used
          // only when the cache is unbound or reports NONE.
          episode.setStatus(episode.getStateOrDefault(episode.getCurrentFileUri(), CacheStatus.PLAYING));
        }
        else if (state == PlayerState.Paused)
        {
          episode.showPausedState();
          episode.setStatus(CacheStatus.PAUSED);
        }
        else if (state == PlayerState.Stopped)
        {
          episode.resetProgress();
          episode.showTimeText();
          episode.setStatus(episode.getStateOrDefault(episode.getCurrentFileUri(), CacheStatus.STOPPED));
        }
        else if (state == PlayerState.Preparing)
        {
          episode.showTimeText();
          if (episode.playlist != null)
          {
            AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
            // Buffering text appears only for downloadable items not yet ready in the cache; local
            // or cached items prepare without it.
            if (currentItem != null && currentItem.isDownloadable()
                && (episode.audioCache == null || !episode.audioCache.isReady(currentItem.getUri())))
            {
              episode.setStatusText(episode.getString(R.string.buffering));
            }
          }
        }
        if (state == PlayerState.Playing)
        {
          episode.updateGotoMenu();
        }
      }
      else
      {
        // Another track or player type owns the player, so this screen shows itself idle with the
        // play button and 0:00.
        episode.resetProgress();
        episode.updatePlayButtons(false);
        episode.showTimeText();
      }
    }
    else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
      if (episode.isCurrentFile(uri))
      {
        // The position is in milliseconds, the unit of the seek bar's max (duration in seconds
        // times 1000 in playTrack).
        int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
        if (episode.getSeekBar() != null)
        {
          episode.seekBar.setProgress(position);
          episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
        }
        if (episode.audioCache != null)
        {
          // Storing the position per URI lets updateProgressFor and updateSeekBar restore it when
          // the track is shown again.
          episode.audioCache.putInt(uri, position);
        }
      }
    }
    else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      // nothing
    }
    else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
    {
      int newTrack = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);

      // playTrack runs only for a different index; a -1 from a missing extra still reaches it, and
      // playTrack changes nothing when the playlist has no item at that index.
      if (newTrack != episode.trackIndex)
      {
        episode.playTrack(newTrack);
      }
    }
    else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
    {
      // The error status is shown only while the audio service is bound.
      if (episode.audioService != null)
      {
        episode.setStatus(CacheStatus.ERROR);
      }
    }
  }
}
