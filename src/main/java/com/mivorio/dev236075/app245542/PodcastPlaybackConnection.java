/*
 * Connects the podcast list screen to the playback service when the screen has a playlist. An
 * empty service is handed the screen's list, or the service's equal playlist is adopted; both
 * cases push the screen's repeat mode. A different, non-empty service playlist is left alone. The
 * connection then refreshes the controls and, if a sync was requested, plays the first track and
 * clears the request.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when PlaybackService connects.
 * Binds to and configures the playback service.
 */
final class PodcastPlaybackConnection implements ServiceConnection {

    final Podcast3915 podcast;

    /**
     * @param podcast owning podcast screen
     */
    PodcastPlaybackConnection(final Podcast3915 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        // The bound flag is set even if getService returns null.
        podcast.serviceBound = true;

        Podcast3915.isSeekBarEnabled();

        if (podcast.playlist != null && podcast.audioService != null) {
            final Playlist servicePlaylist = podcast.audioService.getPlaylist();
            // An idle service gets this list's playlist and takes the screen's
            // repeat mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.updatePlaylist();
                podcast.audioService.setRepeatMode(Podcast3915.getRepeatModeValue());
            } else if (podcast.playlist.isSameAs(servicePlaylist)) {
                podcast.playlist = servicePlaylist;

                podcast.audioService.updatePlaylist();
                podcast.audioService.setRepeatMode(Podcast3915.getRepeatModeValue());
                Podcast3915.getRepeatModeValue();

                final PodcastAdapter listAdapter = (PodcastAdapter) podcast.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }

            Podcast3915.getRepeatModeValue();
            Podcast3915.updateControls(podcast);

            // The request is cleared right after playFirstTrack, so a single request starts
            // playback once.
            if (podcast.needsPlaylistSync) {
                Podcast3915.playFirstTrack(podcast);
                Podcast3915.clearNeedsPlaylistSync(podcast);
            }
        }

        // The options menu is rebuilt whether or not a playlist was reconciled.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        podcast.serviceBound = false;
    }
}
