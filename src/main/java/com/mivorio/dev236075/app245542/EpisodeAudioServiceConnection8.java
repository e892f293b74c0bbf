/*
 * Connects Podcast3901_Episode to AudioService. On connect it stores the service, marks it bound
 * and updates the seek bar. It then reconciles the activity's playlist with the service's,
 * refreshes the options menu and, if the service is paused on this track, starts the progress
 * timer. With no playlist of its own, the activity may instead adopt the service's playlist and
 * show its current track. Disconnect clears the bound flag and the reference.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection8 implements ServiceConnection {
    final Podcast3901_Episode episode;

    EpisodeAudioServiceConnection8(final Podcast3901_Episode episode) {
        this.episode = episode;
    }

    /**
     * On bind, the activity adopts the service playlist when it matches its own. Otherwise it
     * hands its playlist over, but only while the service is not preparing, playing or paused, so
     * binding never interrupts other playback.
     */
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The cast assumes a ServiceBinder. A null getService result leaves audioServiceBound as
        // it was and skips everything below.
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.episode.audioService != null) {
            this.episode.audioServiceBound = true;

            this.episode.updateSeekBar();
            if (this.episode.playlist != null) {
                final Playlist svcPlaylist = this.episode.audioService.getPlaylist();
                // A null or empty service playlist is always replaced with this activity's
                // playlist.
                if (svcPlaylist != null && svcPlaylist.getCount() != 0) {
                    // Example: a non-matching service playlist in Playing keeps playing untouched.
                    // One in any state other than Preparing, Playing or Paused is replaced by the
                    // activity's playlist and prepared.
                    if (this.episode.playlist.matches(svcPlaylist)) {
                        // take the playlist that is currently playing and bind to it
                        this.episode.playlist = svcPlaylist;

                    }
                    else {
                        // if the svc is not preparing, playing or paused then start our playlist
                        if (svcPlaylist.getState() != PlayerState.Preparing && svcPlaylist.getState() != PlayerState.Playing && svcPlaylist.getState() != PlayerState.Paused) {
                            // These are the same two calls, in the same order, as the
                            // empty-playlist branch below.
                            this.episode.audioService.setPlaylist(this.episode.playlist);
                            this.episode.audioService.preparePlaylist();
                        }
                    }
                } else { // bind our playlist
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.preparePlaylist();
                }
                // The menu is refreshed on every path that has a playlist, whether or not the
                // playlist was replaced.
                this.episode.invalidateOptionsMenu();
                // After a matching playlist is adopted, the current index here is the service's
                // index.
                final boolean audioServiceUsesOneItemPlaylist = this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack;

                // if the player is paused on this episode then update the play progress
                if (audioServiceUsesOneItemPlaylist && this.episode.audioService.state == PlayerState.Paused) {
                    // The timer starts only when the state is Paused, the index equals
                    // currentTrack and isSameItem holds for the current items. Otherwise nothing
                    // is started here.
                    final AudioItem currentItem = this.episode.playlist.getCurrentItem();

                    if (currentItem != null && currentItem.isSameItem(this.episode.audioService.getCurrentItem())) {
                        this.episode.startTimer();
                    }
                }
            }
            else { // see if we can find our playlist
                // With no playlist of its own, the activity adopts the service playlist only for
                // media type 2 and when the owner class or tag matches. It then loads the episode
                // at the service's current index.
                final Playlist svcPlaylist = this.episode.audioService.getPlaylist();
                // Requires at least one item and a mode equal to AudioService.PLAYER_TYPE.
                if (svcPlaylist != null && svcPlaylist.getCount() > 0 && this.episode.audioService.getMode() == AudioService.PLAYER_TYPE) {
                    final String className2 = this.episode.getClass().getName();
                    // Example: an owner class equal to this activity's getClass().getName()
                    // matches directly. Otherwise the owner tag only has to appear somewhere
                    // inside that name.
                    if (className2.equals(svcPlaylist.getOwnerClassName()) || className2.contains(svcPlaylist.getOwnerTag())) {
                        this.episode.playlist = svcPlaylist;

                        // Shows the service's current index, not the activity's currentTrack.
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // The system calls this when the service connection is lost, not on unbind. Clearing both
        // fields makes the other callbacks see no service.
        this.episode.audioServiceBound = false;
        this.episode.audioService = null;
    }
}
