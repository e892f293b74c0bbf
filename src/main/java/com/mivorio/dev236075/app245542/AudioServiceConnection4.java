package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service, syncs the playlist and the download setting, and resumes playback when
 * needsInitialSync is set.
 */
final class AudioServiceConnection4 implements ServiceConnection {
    final Podcast3902 podcast;

    AudioServiceConnection4(Podcast3902 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist activePlaylist = podcast.audioService.getPlaylist();
            if (activePlaylist != null && activePlaylist.size() != 0) {
                // A matching service playlist is adopted, given the download setting and
                // handed to the adapter. A different non-empty playlist is left alone.
                if (podcast.playlist.isSameAs(activePlaylist)) {
                    podcast.playlist = activePlaylist;
                    podcast.audioService.updatePlaylist();
                    podcast.audioService.setCacheAvailable(Podcast3902.downloadMenuEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(activePlaylist);
                    }
                }
            } else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.updatePlaylist();
                podcast.audioService.setCacheAvailable(Podcast3902.downloadMenuEnabled);
            }
            podcast.startExpandTask();
            if (podcast.needsInitialSync) {
                podcast.playTrack(0);
                podcast.needsInitialSync = false;
            }
        }
        // Runs even without a playlist or service, so the menu is rebuilt after every bind.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.serviceBound = false;
    }
}
