package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection5 implements ServiceConnection {

    EpisodeAudioServiceConnection5(Podcast3939_Episode podcast3939episode)
    {
        episode = podcast3939episode;
    }
	
    /**
     * Once bound, keeps any live playback in the service and only pushes this screen's playlist
     * when that would not cut into it.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or the cast throws.
        episode.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        if (episode.audioService != null)
        {
            episode.audioServiceBound = true;
            episode.updateProgressDisplay();
            // The service's playlist is adopted when hasSameContent() matches it. It is replaced only when
            // empty or not Preparing, Playing or Paused.
            if (episode.playlist != null)
            {
                Playlist playlist = episode.audioService.getPlaylist();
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
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.updatePlaylist();
                        }
                    }
                } else
                {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.updatePlaylist();
                }
                episode.invalidateOptionsMenu();
                // stopPulse runs only when the player is paused on this screen's track and that
                // item also matches getCurrentItem().
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.a == com.mivorio.dev236075.app245542.PlayerState.Paused)
                {
                    AudioItem audioitem = episode.playlist.getCurrentItem();
                    if (audioitem != null && audioitem.isSameAs(episode.audioService.getCurrentItem()))
                        episode.pauseProgressTicker();
                }
            } else
            {
                // Without a playlist of its own, the screen takes the service's playlist only when
                // getMode() is 2 and its getName() equals, or its getOwnerName() is contained in, this class name.
                Playlist activePlaylist = episode.audioService.getPlaylist();
                if (activePlaylist != null && activePlaylist.size() > 0 && episode.audioService.getMode() == AudioService.PLAYER_TYPE)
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
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
	
    final Podcast3939_Episode episode;
}
