/*
 * Reconciles the episode screen's playlist with the audio player service after binding. With a
 * local playlist it adopts the player's list when the tracks match. It pushes the local list into
 * the player when the player's list is empty or not preparing, playing or paused. Without a local
 * playlist it adopts the player's list if that list's source class or tag matches this screen. It
 * stops the progress timer when the player is paused on this track, and disconnect clears the
 * reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection7 implements ServiceConnection {

    final Podcast3938_Episode episode; // Instance of parent (outer) class

    EpisodeServiceConnection7( Podcast3938_Episode episode ) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected( ComponentName className, IBinder service ) {
        episode.audioService = (AudioService) ((ServiceBinder)service).getService(); 
        if( episode.audioService != null ) {
            episode.audioBound = true;
            episode.syncPlaybackUi();
            if( episode.playlist != null ) {
                Playlist playlist = episode.audioService.getPlaylist();
                if( (playlist != null) && (playlist.size() != 0) ) {
                    if( episode.playlist.hasSameTracks( playlist ) ) {
                        // Taking the player's instance makes both sides share one Playlist object
                        // rather than two copies.
                        episode.playlist = playlist;
                    }
                    else { // not same list
                        // A list the player is preparing, playing or paused on is never replaced,
                        // so the local list is left out of sync with the player.
                        if( (playlist.getState() != PlayerState.Preparing) && 
                                (playlist.getState() != PlayerState.Playing) &&
                                (playlist.getState() != PlayerState.Paused) ) {
                            // Not in a player state that should be interrupted
                            episode.audioService.setPlaylist( episode.playlist );
                            episode.audioService.refreshPlaylist();
                        }
                    }
                }
                else { // playlist not defined
                    episode.audioService.setPlaylist( episode.playlist );
                    episode.audioService.refreshPlaylist();
                }
                episode.invalidateOptionsMenu();
                // The index check and the item comparison together make sure the timer is stopped
                // only when the paused player is on this same track.
                if( (episode.audioService != null) &&
                        (episode.playlist.getCurrentIndex() == episode.currentTrack) && 
                        (episode.audioService.playerState == PlayerState.Paused) ) { // Player service is paused
                    AudioItem item = episode.playlist.getCurrentItem();
                    if( (item != null) && item.isSameAs( episode.audioService.getCurrentItem() ) ) {
                        episode.stopProgressTimer();
                    }
                }
            }
            else if( episode.audioService != null ) { // No local playlist, check the player's
                Playlist playlist = episode.audioService.getPlaylist();
                if( (playlist != null) && (playlist.size() > 0) && (episode.audioService.getMode() == AudioService.PLAYER_TYPE) ) {
                    String playlistClassName = episode.getClass().getName();
                    // A match is either the exact class name or a class name containing the source
                    // tag; only playlists in player mode are considered.
                    if( playlistClassName.equals( playlist.getSourceClassName() ) || 
                        playlistClassName.contains( playlist.getSourceTag() ) ) {
                        // Got match from player, copy it to our instance
                        episode.playlist = playlist; 
                        episode.showTrack( episode.playlist.getCurrentIndex() );
                    }                
                }
            }
        }
    }
    @Override
    public final void onServiceDisconnected( ComponentName className ) {
        episode.audioBound = false;
        episode.audioService = null;
    }
}
