/*
 * Binding callbacks for the playback service on the episode screen. On connect it syncs playback
 * and reconciles playlists. An equivalent service playlist replaces the local one. A different one
 * is replaced by the local one unless it is preparing, playing or paused. An empty or missing one
 * simply receives the local playlist. With no local playlist, the screen adopts the service
 * playlist when the service is in player mode and that playlist belongs to this screen class.
 * Disconnect clears the bound flag and the reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection9 implements ServiceConnection {

    EpisodeServiceConnection9 (Podcast3893_Episode parent) {
        this.episode = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            episode.audioBound = true;
            episode.syncPlayback();
            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    // Adopting the service's instance makes both sides share one playlist object.
                    if (episode.playlist.isEquivalent(playlist)) {
                        episode.playlist = playlist;
                    } else {
                        // Don't replace a playing track
                        PlayerState state = playlist.getState(); 
                        if (state != PlayerState.Preparing && state != PlayerState.Playing && state != PlayerState.Paused) {
                            episode.audioService.setPlaylist(episode.playlist);
                            episode.audioService.refreshPlaylist();
                        }
                    }
                } else {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                }
                episode.invalidateOptionsMenu();
                
                if (episode.audioService != null) {
                    // When the shown track is the service's paused item, the progress timer is
                    // stopped so the bar stays at the paused position.
                    if (episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.state == PlayerState.Paused) {
                        AudioItem item = episode.playlist.getCurrentItem();
                        if (item != null && item.isSameItem(episode.audioService.getCurrentItem())) {
                            episode.stopProgressTimer();
                        }
                    }
                }
            } else {
            	// Check to see if this is the incoming playlist
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0 && episode.audioService.getMode() == AudioService.PLAYER_TYPE) {
                    String own = episode.getClass().getName();
                    // Ownership matches the exact class name, or a class name that contains the
                    // playlist's owner tag.
                    if (own.equals(playlist.getOwnerClass()) || own.contains(playlist.getOwnerTag())) {
	                    episode.playlist = playlist;
	                    episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        episode.audioBound = false;
        episode.audioService = null;
    }
    
    final Podcast3893_Episode episode;

}
