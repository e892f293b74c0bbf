package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast3933 to AudioService and reconciles the activity's playlist with the one the
 * service holds.
 */
final class PlaybackServiceConnection implements ServiceConnection {
   final Podcast3933 podcast;

   PlaybackServiceConnection(Podcast3933 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      // The binder must be a ServiceBinder. Any other binder throws ClassCastException here.
      this.podcast.audioService = (AudioService)((ServiceBinder)service).getService();
      this.podcast.serviceBound = true;
      Podcast3933.isDebugEnabled();
      if (this.podcast.playlist != null && this.podcast.audioService != null) {
         Playlist localPlaylist = this.podcast.audioService.getPlaylist();
         // A matching, non-empty service playlist replaces the local one, so both share one
         // instance. A non-matching one is left as is. An empty or absent one gets the local
         // playlist loaded.
         if (localPlaylist != null && localPlaylist.size() != 0) {
            if (this.podcast.playlist.matches(localPlaylist)) {
               this.podcast.playlist = localPlaylist;
               this.podcast.audioService.updatePlaylist();
               this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
               this.podcast.getShuffleMode();
               PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(this.podcast.playlist);
               }
            }
         } else {
            this.podcast.audioService.load(this.podcast.playlist);
            this.podcast.audioService.updatePlaylist();
            this.podcast.audioService.setShuffleMode(this.podcast.getShuffleMode());
         }

         this.podcast.getShuffleMode();
         Podcast3933.updatePlaybackUi(this.podcast);
         // The first track is played, and the flag cleared, only after the service playlist is
         // settled.
         if (this.podcast.pendingStart) {
            this.podcast.playTrack(0);
            this.podcast.pendingStart = false;
         }
      }

      // This runs even without a playlist, so the menu reflects the new binding.
      this.podcast.invalidateOptionsMenu();
   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      this.podcast.serviceBound = false;
   }
}
