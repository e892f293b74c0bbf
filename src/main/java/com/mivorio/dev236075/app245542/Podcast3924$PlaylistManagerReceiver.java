/*
 * Applies playlist manager results to the podcast list activity. A loaded or expanded playlist is
 * read from the manager's static current playlist, not from the intent. It becomes the activity's
 * playlist with repeat off and the activity's shuffle mode, is synced to the audio service, is
 * rebound to the list, and triggers a rebuild of the options menu. A load that finds nothing
 * starts an expansion, and both the expansion result and an expansion error hide the refresh
 * spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3924$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast3924 podcast;

	public Podcast3924$PlaylistManagerReceiver(Podcast3924 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before the activity's playlist is replaced, so the comparison is
			// against the previous playlist. It is true when the service has no playlist or holds
			// that same one.
			boolean isPlaying = (podcast.audioService != null)  //  service is active
					&& (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));  //  service has no playlist yet or has this one
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			Playlist loadedPlaylist = Podcast3924_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				podcast.playlist = loadedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				// Only the loaded path saves here. The expand request sent by expandPlaylist
				// carries SAVE_AFTER_EXPANDING instead.
				podcast.savePlaylist();
				// When the service was already following this playlist, it receives the new object
				// so its track order matches the list.
				if (isPlaying) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}
				// onPrepareOptionsMenu decides the go-to-current-track item from the playlist, so
				// the menu is rebuilt after the swap.
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			//  No playlist could be restored, so it will be expanded.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlaying = (podcast.audioService != null)  //  service is active
					&& (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));  //  service has no playlist yet or has this one
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = podcast.getShuffleMode();
			Playlist loadedPlaylist = Podcast3924_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				podcast.playlist = loadedPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(shuffleMode);
				podcast.syncServicePlaylist(podcast.playlist);
				podcast.updateListAdapter(podcast.getListView());
				if (isPlaying) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.syncPlaylist();
				}
				podcast.invalidateOptionsMenu();
			}
			//  Always hide the refresh progress because it may have been showing.
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.Podcast3924.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant. Only ERROR_EXPANDING leads to an action; every other status is
				// ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					//  Always hide the refresh progress because it may have been showing.
					podcast.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
