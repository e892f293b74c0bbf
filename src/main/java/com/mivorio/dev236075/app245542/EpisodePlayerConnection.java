/*
 * Binds the episode screen to the audio player service and reconciles playlists. When the screen
 * has a playlist, a matching player playlist is adopted. A different one is replaced only when the
 * player is not preparing, playing or paused. The menu is then rebuilt, and the timer is paused if
 * the player is paused on this track. Without a screen playlist, the player's running playlist is
 * taken when it targets this screen, and its current track is shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection implements ServiceConnection
{
    final Podcast3896_Episode episode;

    EpisodePlayerConnection(Podcast3896_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // serviceBound is set only when the cast yields a service.
        if (this.episode.audioService != null) {
            this.episode.serviceBound = true;
            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                Playlist current = this.episode.audioService.getPlaylist();
                if (current != null && current.size() != 0) {
                    if (this.episode.playlist.isSamePlaylist(current)) {
                        this.episode.playlist = current;
                    } else if (current.getState() != PlayerState.Preparing && current.getState() != PlayerState.Playing && current.getState() != PlayerState.Paused) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.updatePlaylist();
                    }
                } else {
                    // An empty or missing player playlist is replaced by this one.
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.updatePlaylist();
                }

                this.episode.invalidateOptionsMenu();
                // pauseTimer runs only when the player is paused on the item this screen shows,
                // checked both by index and by item.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrackIndex && this.episode.audioService.state == PlayerState.Paused) {
                    AudioItem item = this.episode.playlist.getCurrentItem();
                    if (item != null && item.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.pauseTimer();
                    }
                }
            } else {

                Playlist current = this.episode.audioService.getPlaylist();

                // Adopt the running playlist when it was started from this screen
                if (current != null && current.size() > 0 && this.episode.audioService.getPlaybackStatus() == AudioService.PLAYER_TYPE) {

                    String className = this.episode.getClass().getName();

                    // The screen's class name must equal the target class name or contain the
                    // target package string.
                    if (className.equals(current.getTargetClassName()) || className.contains(current.getTargetPackage())) {

                        this.episode.playlist = current;

                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.episode.serviceBound = false;
        this.episode.audioService = null;
    }


}
