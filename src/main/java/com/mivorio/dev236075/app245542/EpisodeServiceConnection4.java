/*
 * Connects the episode screen to the audio service and reconciles the two playlists. With a local
 * playlist, a matching service playlist replaces it, a different idle one is replaced by loading
 * the local playlist, and a busy one is left alone. Without a local playlist, the screen adopts
 * the service's playlist when it belongs to this class. Disconnecting clears the service reference
 * and the bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection4 implements ServiceConnection {
   final Podcast3933_Episode episode;

   EpisodeServiceConnection4(Podcast3933_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.episode.audioService = (AudioService)((ServiceBinder)service).getService();
      if(this.episode.audioService != null) {
         this.episode.serviceBound = true;
         this.episode.updateProgressUi();
         Playlist currentPlaylist;
         if(this.episode.playlist != null) {
            currentPlaylist = this.episode.audioService.getPlaylist();
            // An empty or absent service playlist always gets the local one loaded.
            if(currentPlaylist != null && currentPlaylist.size() != 0) {
               if(this.episode.playlist.matches(currentPlaylist)) {
                  this.episode.playlist = currentPlaylist;
               } else if(currentPlaylist.getState() != PlayerState.Preparing && currentPlaylist.getState() != PlayerState.Playing && currentPlaylist.getState() != PlayerState.Paused) {
                  // A different playlist is loaded over the service's only when that one is not
                  // preparing, playing or paused, so running playback is not replaced.
                  this.episode.audioService.load(this.episode.playlist);
                  this.episode.audioService.updatePlaylist();
               }
            } else {
               this.episode.audioService.load(this.episode.playlist);
               this.episode.audioService.updatePlaylist();
            }

            this.episode.invalidateOptionsMenu();
            // If the service is paused on this episode's track and holds the same item, the status
            // animation is stopped.
            if(this.episode.audioService != null && this.episode.playlist.getIndex() == this.episode.trackIndex && this.episode.audioService.state == PlayerState.Paused) {
               AudioItem currentItem = this.episode.playlist.getCurrentItem();
               if(currentItem != null && currentItem.isSameItem(this.episode.audioService.getCurrentItem())) {
                  this.episode.stopStatusAnimation();
               }
            }
         } else {
            currentPlaylist = this.episode.audioService.getPlaylist();
            if(currentPlaylist != null && currentPlaylist.size() > 0 && this.episode.audioService.getMode() == AudioService.PLAYER_TYPE) {
               String packageClass = this.episode.getClass().getName();
               // The service playlist is adopted only in the player mode, and only when its class
               // name equals this class's name or its name is contained in that name.
               if(packageClass.equals(currentPlaylist.getClassName()) || packageClass.contains(currentPlaylist.getName())) {
                  this.episode.playlist = currentPlaylist;
                  this.episode.showTrack(this.episode.playlist.getIndex());
               }
            }
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      this.episode.serviceBound = false;
      this.episode.audioService = null;
   }
}
