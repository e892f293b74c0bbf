/*
 * Links the podcast list screen to the audio playback service. If the screen has a playlist, it
 * adopts the service's matching playlist, prepares it again and hands it to the adapter. If the
 * service's playlist is empty, it installs and prepares the screen's own; a non-matching,
 * non-empty service playlist is left as it is. It then updates the playback buttons, plays track 0
 * if pendingSync was set, and refreshes the options menu. Disconnect only clears the bound flag
 * and keeps the service reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements ServiceConnection {
    final Podcast3929 podcast;

    PlaylistServiceConnection3(Podcast3929 podcast3929) {
        podcast = podcast3929;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        podcast.audioService = (AudioService)((ServiceBinder) ibinder).getService();
        podcast.audioServiceBound = true;
        Podcast3929.getDebugFlag();
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist playlist = podcast.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (podcast.playlist.matches(playlist)) {
                    podcast.playlist = playlist;
                    podcast.audioService.preparePlaylist();
                    // setUserRequested receives whatever getDefaultPlayOrder returns.
                    podcast.audioService.setUserRequested(Podcast3929.getDefaultPlayOrder());
                    Podcast3929.getDefaultPlayOrder();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.preparePlaylist();
                podcast.audioService.setUserRequested(Podcast3929.getDefaultPlayOrder());
            }
            Podcast3929.getDefaultPlayOrder();
            // The buttons are updated on every connect with a playlist, whether or not the
            // playlists matched.
            Podcast3929.updatePlaybackButtons(podcast);
            // When pendingSync is set, the first track is played now that the service is bound,
            // and the flag is cleared.
            if (podcast.pendingSync) {
                podcast.playTrack(0);
                podcast.pendingSync = false;
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        podcast.audioServiceBound = false;
    }
}
