/*
 * Binds the episode screen to the audio service and reconciles the two playlists on connect. If
 * the screen has a playlist, an empty service receives it, a service playlist with equal content
 * is adopted, and a different one is replaced only when the service is not preparing, playing or
 * paused. If the screen has no playlist, it takes a non-empty service playlist whose owner matches
 * this class and loads that playlist's current track. Disconnect clears both the reference and the
 * bound flag.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection4 implements ServiceConnection {
    private final Podcast3937_Episode episode;

    EpisodeAudioServiceConnection4(Podcast3937_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        // getService() may return null. In that case the bound flag stays false and nothing is
        // reconciled.
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist == null || playlist.getCount() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refresh();
                } else if (episode.playlist.contentEquals(playlist)) {
                    // Adopting the service's instance makes the screen and the service share one
                    // Playlist object from here on.
                    episode.playlist = playlist;
                } else if (playlist.getState() != PlayerState.Preparing
                        && playlist.getState() != PlayerState.Playing
                        && playlist.getState() != PlayerState.Paused) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refresh();
                }
                // Runs whether or not the playlist was replaced, so menu items reflect the new
                // binding.
                episode.invalidateOptionsMenu();
                // Example: the shown index is 2, the playlist's current index is 2 and the service
                // is paused on that same item, so the progress timer is started and the paused
                // position appears.
                if (episode.audioService != null
                        && episode.playlist.getCurrentIndex() == episode.currentTrackIndex
                        && episode.audioService.state == PlayerState.Paused) {
                    AudioItem paused = episode.playlist.getCurrentItem();
                    if (paused != null && paused.matches(episode.audioService.getCurrentItem())) {
                        episode.startProgressTimer();
                    }
                }
            } else {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.getCount() > 0
                        && episode.audioService.getStatus() == AudioService.PLAYER_TYPE) {
                    String episodeName = episode.getClass().getName();
                    // Either an exact class-name match, or the class name contains the owner name
                    // as a substring.
                    if (episodeName.equals(playlist.getOwnerClassName())
                            || episodeName.contains(playlist.getOwnerName())) {
                        episode.playlist = playlist;
                        episode.loadTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clearing the reference makes the other episode callbacks skip their service branches.
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
