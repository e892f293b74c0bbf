package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results. LOADED and EXPANDED install the manager's playlist, apply the
 * default repeat mode and current shuffle mode, sync the service and redraw. Only LOADED saves
 * from here. NOT_LOADED starts an expand.
 */
public class Podcast3927$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast3927 activity;
	
	public Podcast3927$PlaylistManagerReceiver(Podcast3927 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// This must be computed before activity.playlist is replaced. It is true when the
			// service has no playlist or holds the same one as the old playlist.
			boolean audioIsPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			final RepeatMode repeatMode = Podcast3927.getDefaultRepeatMode();
			final ShuffleMode shuffleMode = activity.getPlaybackOrder();
			Playlist loadedPlaylist = Podcast3927_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;

				// Apply repeat and shuffle playback modes to the new playlist.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				// Set up currently playing track in playlist.
				Podcast3927.syncAudioService(activity, activity.playlist);
				Podcast3927.refreshList(activity, activity.getListView());

				// Save the playlist as the one in use.
				activity.savePlaylist();

				// If the previous audio playlist was in use it needs to be
				// restored.
				if (audioIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				Podcast3927.showsStatusBar();
				Podcast3927.hasSeekBar();
				Podcast3927.userInitiated();

				// Update the options menu.
				activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// The playlist needs to be expanded since it doesn't exist.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean audioIsPlaying = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			final RepeatMode repeatMode = Podcast3927.getDefaultRepeatMode();
			final ShuffleMode shuffleMode = activity.getPlaybackOrder();
			Playlist expandedPlaylist = Podcast3927_PlaylistManager
					.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;

				// Apply repeat and shuffle playback modes to the new playlist.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				// Set up currently playing track in playlist.
				Podcast3927.syncAudioService(activity, activity.playlist);
				Podcast3927.refreshList(activity, activity.getListView());

				// If the previous audio playlist was in use it needs to be
				// restored.
				if (audioIsPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				Podcast3927.userInitiated();

				// Update the options menu.
				activity.invalidateOptionsMenu();
			}
			// The spinner is hidden even when the manager has no playlist to hand over.
			activity.hideProgress();
		} else if ("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do.
		} else if ("com.mivorio.dev236075.app245542.Podcast3927.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent
					.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}

}
