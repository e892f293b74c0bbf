/*
 * Applies playlist manager results to the activity it was created for. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given repeat OFF and the
 * screen's shuffle mode. It is then merged with the service's playing track, shown in the list and
 * handed back to the service; only the loaded case also asks the manager to save it. A failed load
 * falls back to a fresh expansion, and both a finished expansion and an expansion error remove the
 * refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3899$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast3899 activity;

    public Podcast3899$PlaylistManagerReceiver(final Podcast3899 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced: true when the service has no playlist
            // yet or holds the one the screen showed. For example, with the service on old list X
            // and the screen showing X, the new list is applied to the service below.
            final boolean wasPlaying = (null != this.activity.audioService) &&
                ((null == this.activity.audioService.getPlaylist()) ||
                    this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            // Repeat is reset to OFF on every load, whatever REPEAT_MODE the preferences hold.
            final RepeatMode repeatMode = RepeatMode.OFF;
            // Read while the old playlist is still set, so the current shuffle choice carries over
            // to the new one.
            final ShuffleMode shuffleMode = this.activity.getShuffleMode();
            final Playlist loadedPlaylist = Podcast3899_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the screen and the service untouched.
            if (null != loadedPlaylist)
            {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // Runs before populateList so the rows drawn next already show the service's
                // current track and player state.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.populateList(this.activity.getListView());
                // savePlaylist republishes this playlist as the manager's current one and asks the
                // manager to write it out.
                this.activity.savePlaylist();

                if (wasPlaying)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }

                // Rebuilds the options menu so that refresh and go-to-current-track reflect the
                // new playlist.
                this.activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // expandPlaylist sends an EXPAND request to the manager and shows the refresh spinner.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            final boolean wasPlaying = (null != this.activity.audioService) &&
               ((null == this.activity.audioService.getPlaylist()) ||
                   this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = this.activity.getShuffleMode();
            final Playlist expandedPlaylist = Podcast3899_PlaylistManager.getCurrentPlaylist();
            if (null != expandedPlaylist)
            {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.populateList(this.activity.getListView());

                if (wasPlaying)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }

                this.activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when the manager held no playlist.
            this.activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.mivorio.dev236075.app245542.Podcast3899.PlaylistManager.broadcast.ERROR".equals(action))
        {
            final String stringStatus =
                intent.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (null != stringStatus)
            {
                // valueOf throws IllegalArgumentException for a status string that names no
                // PlaylistStatus constant.
                final PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
                switch (status)
                {
                    // Only an expansion failure clears the spinner; other errors leave the screen
                    // as it is.
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
