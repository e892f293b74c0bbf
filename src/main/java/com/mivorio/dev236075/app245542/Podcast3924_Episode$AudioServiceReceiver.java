/*
 * Turns audio-service broadcasts into episode-screen updates: play and pause controls, the seek
 * bar and time, the saved position, track reloads and error status. A state change is applied only
 * when it comes from player type 2 and describes the track the screen shows; any other state
 * change resets the controls to play. Position updates are both shown and stored in the cache
 * service under the file URL, which is where restoreSavedPosition and updateSeekBar read them
 * back. parseState turns the state string into a PlayerState, or into null when the string cannot
 * be used.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3924_Episode$AudioServiceReceiver extends BroadcastReceiver
{

   /**
    * The activity whose fields and methods every branch reads and updates; it is set once in the
    * constructor.
    */
   final Podcast3924_Episode episode;

   public Podcast3924_Episode$AudioServiceReceiver(Podcast3924_Episode podcast3924Episode)
   {
		super();
      this.episode = podcast3924Episode;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action))
      {
         String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
         int type = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
         // getParcelableExtra returns null when the extra is absent, and a null item fails the
         // match below, which leads to the reset branch.
         AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");

         // All five tests must hold. For example, if the service reports track 3 while the screen
         // shows track 5, the index test fails and the controls are reset to play.
         if (type == 2 &&
             this.episode.playlist != null &&
             currentItem != null &&
             this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex &&
             currentItem.isSameAs(this.episode.playlist.getCurrentItem()))
         {
            // A null or unknown state name leaves the screen unchanged, even when the item
            // matched.
            PlayerState playerState = parseState(state);
            if (playerState != null)
            {
               this.episode.applyPlayerState(playerState);
               if (playerState == PlayerState.Playing)
               {
                  // The goto-current-track item is re-evaluated only when playback starts.
                  this.episode.updateGotoMenuItem();
               }
            }
         }
         else
         {
            // resetProgress sets the seek bar to 0 and the time to "0:00" before the ticker is
            // stopped.
            this.episode.resetProgress();
            // Always show the play button for a different file
            this.episode.setPlayControls(false);
            this.episode.stopPositionUpdates();
         }
      }
      else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action))
      {
         String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
         // isCurrentFile rejects null and empty names, so an event without a FILE extra is
         // ignored.
         if (this.episode.isCurrentFile(fileName))
         {
            // The position is in milliseconds and defaults to 0. This matches the seek-bar
            // maximum, which is set to duration*1000 in loadTrack or to the service's duration in
            // updateSeekBar.
            int currentTrackTime = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
            if (this.episode.getSeekBar() != null)
            {
               this.episode.seekBar.setProgress(currentTrackTime);
               this.episode.setCurrentTime(TimeFormatter.formatMillis(currentTrackTime));
            }
            if (this.episode.audioCacheService != null)
            {
               // The position is stored under the file URL, the same key that startPlayback and
               // restoreSavedPosition use.
               this.episode.audioCacheService.putInt(fileName, currentTrackTime);
            }
         }
      }
      else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
         // Now-playing text changes are ignored here
      }
      else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action))
      {
         // A missing extra gives -1. That value is passed on to loadTrack unless the screen
         // already shows -1, and loadTrack does nothing when the playlist has no item at that
         // index.
         int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
         if (trackIndex != this.episode.currentTrackIndex)
         {
            this.episode.loadTrack(trackIndex);
         }
      }
      else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action))
      {
         // The error label is shown only while the audio service is bound.
         if (this.episode.audioService != null)
         {
            this.episode.showStatus(CacheStatus.ERROR);
         }
      }
   }

   /**
    * Returns null for a null or unrecognised name so that the caller can skip the update; it never
    * throws.
    */
   private static PlayerState parseState(String state)
   {
      if (state == null)
      {
         return null;
      }
      try
      {
         return PlayerState.valueOf(state);
      }
      catch (IllegalArgumentException e)
      {
         return null;
      }
   }

}
