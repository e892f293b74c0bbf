/*
 * Connects the podcast list screen to the audio service. When both the screen's playlist and the
 * service exist, it hands the screen's playlist to a service that holds none, or adopts the
 * service's playlist when the contents match. It then starts a cache scan and, if a list restore
 * is pending, plays the first track and clears the pending flag. The options menu is refreshed on
 * every connect.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastAudioServiceConnection4 implements ServiceConnection {

    PodcastAudioServiceConnection4(Podcast3940 podcast3940)
    {
        podcast = podcast3940;
    }
	
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // serviceBound is set even when getService() gives null.
        podcast.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        podcast.serviceBound = true;
        Podcast3940.isDebugEnabled();
        if (podcast.playlist != null && podcast.audioService != null)
        {
            Playlist playlist = podcast.audioService.getPlaylist();
            // A missing or empty service playlist is replaced; a non-empty one with different
            // content is left as it is, and this screen keeps its own.
            if (playlist == null || playlist.size() == 0)
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.updatePlaylist();
                podcast.audioService.setUserRequested(Podcast3940.isCacheActionsShown());
            } else
            if (podcast.playlist.hasSameContent(playlist))
            {
                // Taking the service's instance makes screen, service and adapter share one
                // playlist object, which later isSameAs checks compare.
                podcast.playlist = playlist;
                podcast.audioService.updatePlaylist();
                podcast.audioService.setUserRequested(Podcast3940.isCacheActionsShown());
                Podcast3940.isCacheActionsShown();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Podcast3940.isCacheActionsShown();
            Podcast3940.startCacheScan(podcast);
            // The pending restore is handled only inside this branch, so it stays set when the
            // playlist or service is null.
            if (podcast.pendingListRestore)
            {
                Podcast3940.playFirstTrack(podcast);
                Podcast3940.clearListRestore(podcast);
            }
        }
        podcast.invalidateOptionsMenu();
    }
	
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        podcast.serviceBound = false;
    }
	
    final Podcast3940 podcast;
}
