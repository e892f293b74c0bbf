package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection8 implements ServiceConnection {

    EpisodeServiceConnection8(Podcast3940_Episode podcast3940episode)
    {
        episode = podcast3940episode;
    }
	
    /**
     * Once bound, keeps any live playback in the service and only pushes this screen's playlist
     * when that would not cut into it.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or the cast throws.
        episode.service = (AudioService)((ServiceBinder)ibinder).getService();
        if (episode.service != null)
        {
            episode.serviceBound = true;
            episode.updateProgress();
            // The service's playlist is adopted when hasSameContent() matches it. It is replaced only when
            // empty or not Preparing, Playing or Paused.
            if (episode.playlist != null)
            {
                Playlist playlist = episode.service.getPlaylist();
                if (playlist != null && playlist.size() != 0)
                {
                    if (episode.playlist.hasSameContent(playlist))
                    {
                        episode.playlist = playlist;
                    } else
                    {
                        PlayerState playerstate = playlist.getPlayerState();
                        if (playerstate != PlayerState.Preparing && playerstate != PlayerState.Playing && playerstate != PlayerState.Paused)
                        {
                            episode.service.setPlaylist(episode.playlist);
                            episode.service.updatePlaylist();
                        }
                    }
                } else
                {
                    episode.service.setPlaylist(episode.playlist);
                    episode.service.updatePlaylist();
                }
                episode.invalidateOptionsMenu();
                // stopPulse runs only when the player is paused on this screen's track and that
                // item also matches getCurrentItem().
                if (episode.service != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.service.a == com.mivorio.dev236075.app245542.PlayerState.Paused)
                {
                    AudioItem audioitem = episode.playlist.getCurrentItem();
                    if (audioitem != null && audioitem.isSameAs(episode.service.getCurrentItem()))
                        episode.stopPulse();
                }
            } else
            {
                // Without a playlist of its own, the screen takes the service's playlist only when
                // getMode() is 2 and its getName() equals, or its getOwnerName() is contained in, this class name.
                Playlist activePlaylist = episode.service.getPlaylist();
                if (activePlaylist != null && activePlaylist.size() > 0 && episode.service.getMode() == AudioService.PLAYER_TYPE)
                {
                    String s = episode.getClass().getName();
                    if (s.equals(activePlaylist.getName()) || s.contains(activePlaylist.getOwnerName()))
                    {
                        episode.playlist = activePlaylist;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }
	
    public final void onServiceDisconnected(ComponentName componentname)
    {
        episode.serviceBound = false;
        episode.service = null;
    }
	
    final Podcast3940_Episode episode;
}
