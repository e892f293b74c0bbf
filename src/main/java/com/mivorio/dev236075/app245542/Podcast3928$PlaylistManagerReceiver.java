/*
 * Applies results from the playlist manager service to the list screen. A loaded or expanded
 * playlist replaces the activity's playlist, takes the current repeat and shuffle modes, is passed
 * to the audio service and bound to the list adapter. A load that found nothing starts an
 * expansion instead, and an expansion error stops the refresh spinner. The loaded path also saves
 * the playlist back, while the expanded path does not; of all the paths, only the expanded path
 * and the expansion error hide the refresh progress.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3928$PlaylistManagerReceiver extends BroadcastReceiver
	{
	final Podcast3928 activity;

	public Podcast3928$PlaylistManagerReceiver(Podcast3928 a)
		{
		activity = a;
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
			boolean canControl = true;
			// canControl is worked out against the old playlist, before it is replaced. It is
			// false when there is no service, or when the service holds a list that is not the
			// same as the old one.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist))
				canControl = false;

			// Both modes are read before the new list is installed, so getShuffleMode still sees
			// the old playlist's shuffle setting and the user's choice carries over.
			RepeatMode repeatMode = Podcast3928.retrieveRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist current = Podcast3928_PlaylistManager.getCurrentPlaylist();
			if (current != null)
				{
				activity.playlist = current;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				// Where the service already holds a matching list, syncServicePlaylist moves its
				// current track index onto the new list.
				activity.syncServicePlaylist(activity.playlist);
				activity.setupListAdapter(activity.getListView());
				// The freshly loaded list is written back through the manager's SAVE action.
				activity.savePlaylist();
				if (canControl)
					{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updateState();
					}
				activity.invalidateOptionsMenu();
				}
			}
		else if ("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
			// No saved list could be loaded, so the list is built again from resources through the
			// manager's EXPAND action.
			activity.expandPlaylist();
			}
		else if ("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
			boolean canControl = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist))
				canControl = false;

			RepeatMode repeatMode = Podcast3928.retrieveRepeatMode();
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist current = Podcast3928_PlaylistManager.getCurrentPlaylist();
			if (current != null)
				{
				activity.playlist = current;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.setupListAdapter(activity.getListView());
				if (canControl)
					{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updateState();
					}
				activity.invalidateOptionsMenu();
				}
			// This runs even when the manager has no current playlist, so the spinner does not
			// stay on after an expansion broadcast.
			activity.hideRefreshProgress();
			}
		else if ("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
		else if ("com.mivorio.dev236075.app245542.Podcast3928.PlaylistManager.broadcast.ERROR".equals(action))
			{
			String status = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (status != null)
				{
				// valueOf throws IllegalArgumentException for a status string that names no
				// PlaylistStatus constant.
				PlaylistStatus ps = PlaylistStatus.valueOf(status);
				switch (ps)
					{
					case ERROR_EXPANDING:
						// Only expansion errors stop the spinner; other error statuses leave the
						// screen as it is.
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
