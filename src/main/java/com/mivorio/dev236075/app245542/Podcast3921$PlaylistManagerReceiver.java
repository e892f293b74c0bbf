/*
 * Reacts to the playlist manager's broadcasts for the Podcast3921 activity. On a load or
 * expansion, the receiver takes the playlist from Podcast3921_PlaylistManager.getCurrentPlaylist.
 * It gives that playlist the default repeat mode and the current shuffle mode, hands it to the
 * audio service and shows it in the list. A failed load makes the activity expand the playlist
 * from its resources. The expanded broadcast, or an ERROR_EXPANDING status, hides the refresh
 * progress.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A receiver for receiving playlist manager broadcasts */
public class Podcast3921$PlaylistManagerReceiver extends BroadcastReceiver
{
	
	public Podcast3921$PlaylistManagerReceiver(Podcast3921 podcast)
	{
		super();
		this.podcast = podcast;
	}

	final Podcast3921 podcast;

	@Override
    public void onReceive(Context context, Intent intent)
    {
        // Get the action
        String action = intent.getAction();
        // synced is computed before the activity's playlist is replaced, so it compares the
        // service with the old playlist. It is true when a service is bound and either has no
        // playlist or one of the same source.
        if("com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Check for in-sync player
            boolean synced =
                podcast.audioService != null &&
                (podcast.audioService.getPlaylist() == null ||
                 podcast.audioService.getPlaylist().isSameSource(podcast.playlist));
            // Repeat mode is reset to the default, while shuffle mode comes from getShuffleMode,
            // which still reads the old playlist or the service at this point.
            RepeatMode mode = Podcast3921.getDefaultRepeatMode();
            ShuffleMode smode = podcast.getShuffleMode();
            Playlist loadedPlaylist =
                Podcast3921_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity, its list and the service unchanged.
            if(loadedPlaylist != null)
            {
                podcast.playlist = loadedPlaylist;
                podcast.playlist.setRepeatMode(mode);
                podcast.playlist.setShuffleMode(smode);
                // Hand the playlist to the service
                Podcast3921.syncServicePlaylist(podcast, podcast.playlist);
                // Update the list adapter
                Podcast3921.refreshList(podcast, podcast.getListView());
                // A loaded playlist is saved again with the modes just applied; savePlaylist also
                // registers it as the manager's current playlist before sending the SAVE request.
                podcast.savePlaylist();
                // syncServicePlaylist returns without handing over a playlist of a different
                // source. This block still hands the new playlist to the service whenever the old
                // one was in sync.
                if(synced)
                {
                    // Set the playlist in the service
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                Podcast3921.updatePlaylistInfo();
                Podcast3921.updateProgress();
                Podcast3921.isUserInvoked();
                // Rebuilding the options menu lets onPrepareOptionsMenu recheck whether the
                // go-to-current-track item should be visible for the new playlist.
                podcast.invalidateOptionsMenu();
            }
        }
        else if("com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Expand playlist
            podcast.expandPlaylist();
        }
        else if("com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Check for in-sync player
            boolean synced =
                podcast.audioService != null &&
                (podcast.audioService.getPlaylist() == null ||
                 podcast.audioService.getPlaylist().isSameSource(podcast.playlist));
            RepeatMode mode = Podcast3921.getDefaultRepeatMode();
            ShuffleMode smode = podcast.getShuffleMode();
            Playlist loadedPlaylist =
                Podcast3921_PlaylistManager.getCurrentPlaylist();
            // Unlike a load, an expansion is not saved here, because expandPlaylist already asked
            // the manager to save after expanding.
            if(loadedPlaylist != null)
            {
                podcast.playlist = loadedPlaylist;
                podcast.playlist.setRepeatMode(mode);
                podcast.playlist.setShuffleMode(smode);
                // Hand the playlist to the service
                Podcast3921.syncServicePlaylist(podcast, podcast.playlist);
                // Update the list adapter
                Podcast3921.refreshList(podcast, podcast.getListView());
                if(synced)
                {
                    // Set the playlist in the service
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                Podcast3921.isUserInvoked();
                podcast.invalidateOptionsMenu();
            }
            // Remove progress from refresh menu item
            podcast.hideRefreshProgress();
        }
        else if("com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
        					action))
        {
            // Not much to do
        }
        else if("com.mivorio.dev236075.app245542.Podcast3921.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // Hide the refresh progress if expanding failed
            String status =
                intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            // A missing status is ignored. A status text that is not a PlaylistStatus name makes
            // valueOf throw IllegalArgumentException.
            if(status != null)
            {
                switch(PlaylistStatus.valueOf(status))
                {
                	// Only a failed expansion removes the spinner; other error statuses leave the
                	// refresh item as it is.
                	case ERROR_EXPANDING:
                	{
                		// Remove progress from refresh menu item
                		podcast.hideRefreshProgress();
                		break;
                	}
                	default:
                	{
                		break;
                	}
                }
            }
        }
    }
}
