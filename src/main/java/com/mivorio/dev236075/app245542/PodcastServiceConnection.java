package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list activity to the player service and decides whose playlist both sides use.
 */
final class PodcastServiceConnection implements ServiceConnection {
    /** The parent activity. */
    final Podcast3931 podcast;

    /**
     * Instantiates a new audio service connection.
     * 
     * @param parent
     *            the parent
     */
    PodcastServiceConnection(final Podcast3931 parent) {
        podcast = parent;
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected
     *  (android.content.ComponentName , android.os.IBinder) */
    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        podcast.serviceBound = true;

        Podcast3931.isDebugEnabled();

        if (podcast.playlist != null && podcast.audioService
            != null) {
            final Playlist servicePlaylist =
                    podcast.audioService.getPlaylist();

            // An empty service takes our playlist. A matching one replaces our instance, so both
            // share one object. Any other playlist is left playing, and ours is not touched.
            if (servicePlaylist
                == null || servicePlaylist.size() == 0) {
                // The service has no playlist yet: hand ours over
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.reloadPlaylist();
                podcast.audioService.setCacheMode(Podcast3931
                        .getPlaybackMode());
            } else if (podcast.playlist.matches(servicePlaylist)) {
                // Take over the service's playlist
                podcast.playlist = servicePlaylist;
                podcast.audioService.reloadPlaylist();
                podcast.audioService.setCacheMode(Podcast3931
                        .getPlaybackMode());
                Podcast3931.getPlaybackMode();
                final PlaylistAdapter adapter =
                        (PlaylistAdapter) podcast.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Podcast3931.getPlaybackMode();
            Podcast3931.refreshTrackList(podcast);
            // The first track waits for the service, so it is played here only while
            // startupPending holds, and the flag is then cleared.
            if (podcast.startupPending) {
                podcast.playTrack(0);
                podcast.startupPending = false;
            }
        }

        // This runs on every connect, even without a local playlist.
        podcast.invalidateOptionsMenu();
    }

    /* (non-Javadoc)
     * @see
     * android.content.ServiceConnection#onServiceDisconnected(android.content
     * .ComponentName) */
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Reset service instance
        podcast.serviceBound = false;
    }
}
