/*
 * Connects the podcast screen to the audio player service. If the screen has a playlist, it pushes
 * that list to an empty service, or takes the service's list when both are the same, in each case
 * applying the auto-play setting. It then refreshes the controls and starts the first track if a
 * startup was pending. The options menu is invalidated on every connect.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlayerConnection implements ServiceConnection {
    PodcastPlayerConnection(final Podcast3907 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.podcast.serviceBound = true;

        Podcast3907.isSeekBarEnabled();

        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            final Playlist serviceList = this.podcast.audioService.getPlaylist();

            // For a missing or empty service list, the screen's list is set, synced and given the
            // auto-play setting.
            if (serviceList == null || serviceList.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.syncPlaylist();
                this.podcast.audioService.setAutoPlay(Podcast3907.isAutoPlayEnabled());
            } else {
                // When the lists are the same, the service's instance is adopted and also handed
                // to the list adapter. A different non-empty service list is neither replaced nor
                // adopted.
                if (this.podcast.playlist.isSameAs(serviceList)) {
                    this.podcast.playlist = serviceList;
                    this.podcast.audioService.syncPlaylist();
                    this.podcast.audioService.setAutoPlay(Podcast3907.isAutoPlayEnabled());

                    Podcast3907.isAutoPlayEnabled();

                    final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }

            Podcast3907.isAutoPlayEnabled();

            Podcast3907.updateControls(this.podcast);

            // playFirstTrack and clearStartupPending run only when both the service and the
            // playlist exist. Without them the pending flag is not acted on here.
            if (this.podcast.startupPending) {
                Podcast3907.playFirstTrack(this.podcast);
                Podcast3907.clearStartupPending(this.podcast);
            }
        }

        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName arg0) {
        // Only the bound flag is cleared; the audioService reference is kept.
        this.podcast.serviceBound = false;
    }

    final Podcast3907 podcast;
}
