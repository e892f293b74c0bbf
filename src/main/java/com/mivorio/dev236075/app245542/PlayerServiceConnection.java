/*
 * Binds the podcast screen to the audio service: it stores the service, marks it bound, refreshes
 * playback views and reconciles playlists. An empty service playlist is replaced by the screen's
 * and given the repeat mode. Controls are updated afterwards, and a pending resume restarts
 * streaming and playback. Unbinding only clears the bound flag; the service reference is kept.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Podcast3918 podcast;

    PlayerServiceConnection(Podcast3918 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;
        Podcast3918.refreshPlaybackViews();
        // Reconciling needs both a local playlist and a service; otherwise only the options menu
        // is refreshed.
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist activePlaylist = podcast.audioService.getPlaylist();
            if (activePlaylist != null && activePlaylist.size() != 0) {
                // A matching service playlist is adopted, given the current repeat mode and
                // handed to the adapter. A different non-empty playlist is left alone.
                if (podcast.playlist.isSameAs(activePlaylist)) {
                    podcast.playlist = activePlaylist;
                    podcast.audioService.updatePlaylist();
                    podcast.audioService.setCacheAvailable(Podcast3918.currentRepeatMode());
                    Podcast3918.currentRepeatMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(activePlaylist);
                    }
                }
            } else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.updatePlaylist();
                podcast.audioService.setCacheAvailable(Podcast3918.currentRepeatMode());
            }
            Podcast3918.currentRepeatMode();
            Podcast3918.updateControls(podcast);
            // The resume runs only after the playlists are settled, so it acts on whichever
            // playlist the service now holds.
            if (podcast.needsResume) {
                Podcast3918.resumeStreaming(podcast);
                Podcast3918.resumePlayback(podcast);
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
