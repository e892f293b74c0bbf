/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is taken from
 * the manager's static current-playlist slot, given the previous shuffle mode with repeat off,
 * synced with the audio service, shown in the list and passed to the service when that service had
 * no playlist or a matching one. A failed load falls back to expanding the playlist from
 * resources, and both a finished expansion and an ERROR_EXPANDING status hide the refresh spinner.
 * The loaded path also saves the playlist, while the expand request asks the manager to save after
 * expanding.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3912$PlaylistManagerReceiver extends BroadcastReceiver {
  public Podcast3912$PlaylistManagerReceiver (Podcast3912 activity) {
    super ();
    this.activity = activity;
  }
  
  // Reacts to broadcasts from the playlist manager.
  @Override
  public void onReceive (Context context, Intent intent) {
    String action = intent.getAction ();

    if ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_LOADED".equals (action)) {
	  // True if the audio service has no playlist or is using this activity's playlist.
	  boolean playingThisPlaylist = (this.activity.audioService != null) ? (this.activity.audioService.getPlaylist () != null ? this.activity.audioService.getPlaylist ().matches (this.activity.playlist) : true) : false;
	  // Repeat is reset to OFF on each load rather than taken from the saved REPEAT_MODE
	  // preference.
	  RepeatMode playlistMode = RepeatMode.OFF;
	  // getShuffleMode reads the old playlist first, so it and playingThisPlaylist must be
	  // computed before the field is replaced below.
	  ShuffleMode shuffleMode = this.activity.getShuffleMode ();
	  Playlist list = Podcast3912_PlaylistManager.getCurrentPlaylist();
	  if (list != null) {
		this.activity.playlist = list;
		this.activity.playlist.setRepeatMode (playlistMode);
		this.activity.playlist.setShuffleMode (shuffleMode);
		// Copies the service's current index and player state into the new list when the two lists
		// match.
		this.activity.syncPlaylistWithService (this.activity.playlist);
		this.activity.updateListView (this.activity.getListView ());
		// savePlaylist puts this list back into the manager's slot and asks the manager to write
		// it to the JSON file.
		this.activity.savePlaylist ();

		if (playingThisPlaylist) {
		  this.activity.audioService.setPlaylist (this.activity.playlist);
		  this.activity.audioService.refresh ();
		}
		// Rebuilding the options menu recomputes the refresh action and the go-to-current-track
		// item for the new list.
		this.activity.invalidateOptionsMenu ();
	  }
    } else if ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals (action)) {
      // Builds the playlist from the resource arrays and shows the refresh spinner; the result
      // comes back as PLAYLIST_EXPANDED.
      this.activity.expandPlaylist ();
    } else if ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals (action)) {
	  boolean playingThisPlaylist = (this.activity.audioService != null) ? (this.activity.audioService.getPlaylist () != null ? this.activity.audioService.getPlaylist ().matches (this.activity.playlist) : true) : false;
	  RepeatMode playlistMode = RepeatMode.OFF;
	  ShuffleMode shuffleMode = this.activity.getShuffleMode ();
      Playlist list = Podcast3912_PlaylistManager.getCurrentPlaylist();
      if (list != null) {
		this.activity.playlist = list;
		this.activity.playlist.setRepeatMode (playlistMode);
		this.activity.playlist.setShuffleMode (shuffleMode);
		this.activity.syncPlaylistWithService (this.activity.playlist);
		this.activity.updateListView (this.activity.getListView ());
	
		if (playingThisPlaylist) {
		  this.activity.audioService.setPlaylist (this.activity.playlist);
		  this.activity.audioService.refresh ();
		}
		this.activity.invalidateOptionsMenu ();
      }
      // Runs even when no playlist came back, so the spinner never stays on after an expansion
      // finishes.
      this.activity.hideRefreshProgress ();
    } else if ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.PLAYLIST_SAVED".equals (action)) {

    } else if ("com.mivorio.dev236075.app245542.Podcast3912.PlaylistManager.broadcast.ERROR".equals (action)) {
      String error = intent.getStringExtra ("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
      if (error != null) {
		// valueOf throws IllegalArgumentException if the extra is not the name of a PlaylistStatus
		// constant.
		PlaylistStatus status = PlaylistStatus.valueOf (error);
		switch (status) {
		  // Only expansion errors change the UI; every other status leaves it as it is.
		  case ERROR_EXPANDING :
			this.activity.hideRefreshProgress ();
			break;
		  default :
			break;
		}
      }
    }
  }
  
  final Podcast3912 activity;
}
