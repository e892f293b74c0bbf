/*
 * Applies playlist-manager results to the list activity. A loaded or expanded playlist is taken
 * from the manager's static current playlist. It is given repeat OFF and the activity's shuffle
 * mode, passed to the audio service with the playing track kept, and bound to the list. A report
 * that no playlist was loaded starts an expansion, and an expansion error stops the refresh
 * spinner. Each branch tests whether the service owned the old playlist before activity.playlist
 * is replaced.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3895$PlaylistManagerReceiver extends BroadcastReceiver
	{
	final Podcast3895 activity;
	
	public Podcast3895$PlaylistManagerReceiver(Podcast3895 podcast)
		{
		super();
		activity = podcast;
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
			// Computed before activity.playlist is replaced, so it compares the service against
			// the old playlist. It is true when the service has no playlist yet or holds the one
			// being replaced.
			boolean currentPlaylist=activity.audioService!=null && (activity.audioService.getPlaylist()==null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Repeat is set to OFF for every newly loaded playlist, whatever the REPEAT_MODE
			// preference that setRepeatMode writes.
			RepeatMode repeatMode=RepeatMode.OFF;
			ShuffleMode shuffleMode=activity.getShuffleMode();
			
			// The manager hands the playlist over through a static reference, not in the intent.
			// If it is null, the activity keeps its current playlist and nothing else in this
			// branch runs.
			Playlist newPlaylist = Podcast3895_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist!=null)
				{
				activity.playlist=newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				// Associate the playlist with the audio service, keeping the playing track selected
				Podcast3895.access$3500(activity, activity.playlist);

				// Creates the adapter or points the existing one at the new playlist, then
				// restores the saved scroll position.
				Podcast3895.access$2900(activity, activity.getListView());

				// Save the playlist so we don't have to load it again.
				activity.savePlaylist();

				// Only a service that held the old playlist, or none, is moved onto the new one.
				if (currentPlaylist)
					{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
					}

				// Rebuilds the menu so onPrepareOptionsMenu decides again whether to show
				// goto_current_track.
				activity.invalidateOptionsMenu();
				}
			}
		else if ("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
			// The manager reported no loaded playlist, so expandPlaylist builds it again from
			// resources and shows the refresh progress.
			activity.expandPlaylist();
			}
		else if ("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
			// Works the same way as the PLAYLIST_LOADED branch, but there is no savePlaylist call.
			// expandPlaylist already asked the manager to save after expanding.
			boolean currentPlaylist=activity.audioService!=null && (activity.audioService.getPlaylist()==null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode=RepeatMode.OFF;
			ShuffleMode shuffleMode=activity.getShuffleMode();
			Playlist newPlaylist = Podcast3895_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist!=null)
				{
				activity.playlist=newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);

				// Associate the playlist with the audio service, keeping the playing track selected
				Podcast3895.access$3500(activity, activity.playlist);

				Podcast3895.access$2900(activity, activity.getListView());

				if (currentPlaylist)
					{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
					}

				activity.invalidateOptionsMenu();
				}

			// Runs even when no playlist came back, so the spinner started by expandPlaylist is
			// removed in every case.
			activity.hideRefreshProgress();
			}
		else if ("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
		else if ("com.mivorio.dev236075.app245542.Podcast3895.PlaylistManager.broadcast.ERROR".equals(action))
			{
			String statusString = intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
			if (statusString!=null)
				{
				// valueOf throws IllegalArgumentException if the status name is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
					{
					// Only an expansion error stops the spinner, because the spinner is started
					// only for expansion.
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
