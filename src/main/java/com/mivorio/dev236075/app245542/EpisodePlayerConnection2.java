package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for configuring the player service.
 */
final class EpisodePlayerConnection2 implements ServiceConnection
{
    final Podcast3900_Episode episode;

    EpisodePlayerConnection2(Podcast3900_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Get reference to player service
        ServiceBinder serviceBinder = (ServiceBinder)service;
        episode.m_audioService = (AudioService)serviceBinder.getService();
        // With no service from the binder, serviceBound is left unchanged and nothing is
        // configured.
        if (episode.m_audioService == null) {
            return;
        }
        episode.m_serviceBound = true;

        // Update the progress display
        episode.refreshProgress();

        // Check if the player has been initialized
        if (episode.m_playlist != null) {
            // Check if service is playing content
            Playlist playlist = episode.m_audioService.getPlaylist();
            // A missing or empty service playlist means the service is idle, so ours is handed
            // over. A compatible one replaces ours. An incompatible one is replaced only while
            // playback is not preparing, playing or paused.
            if (playlist == null || playlist.size() == 0) {
                // Service is not initialized, pass it our playlist
                episode.m_audioService.setPlaylist(episode.m_playlist);
                episode.m_audioService.refresh();
            } else {
                // Compare our playlist content with the service's
                if (episode.m_playlist.isCompatibleWith(playlist)) {
                    // Playlists are compatible so use the one from the service
                    episode.m_playlist = playlist;
                } else if (playlist.getState() != PlayerState.Preparing
                        && playlist.getState() != PlayerState.Playing
                        && playlist.getState() != PlayerState.Paused) {
                    // The playlists are not the same and playback is idle,
                    // so reset the service's playlist
                    episode.m_audioService.setPlaylist(episode.m_playlist);
                    episode.m_audioService.refresh();
                }
            }

            // Make sure the icons properly reflect the new state
            episode.invalidateOptionsMenu();

            // If playback is paused on current item, stop ticker thread
            if (episode.m_audioService != null && episode.m_playlist.getCurrentIndex() == episode.m_currentTrack) {
                // Paused on the same item as this screen's track: the position cannot move, so the
                // ticker is stopped.
                if (episode.m_audioService.state == PlayerState.Paused) {
                    AudioItem currentItem = episode.m_playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameAs(episode.m_audioService.getCurrentItem())) {
                        episode.stopProgressTicker();
                    }
                }
            }
        } else {
            Playlist playlist = episode.m_audioService.getPlaylist();
            if (playlist != null && playlist.size() > 0) {
                // With no playlist of our own, the service's playlist is adopted only in playback
                // mode 2. It must also have been started by this activity, matched by full class
                // name or by a contained activity name.
                if (episode.m_audioService.getPlaybackMode() == AudioService.PLAYER_TYPE) {
                    String type = episode.getClass().getName();
                    if (type.equals(playlist.getActivityClassName()) || type.contains(playlist.getActivityName())) {
                        episode.m_playlist = playlist;

                        // Set up the playback type from the service's playlist
                        episode.loadTrack(episode.m_playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Clearing the reference makes the updater and listeners skip all service calls.
        episode.m_serviceBound = false;
        episode.m_audioService = null;
    }
}
