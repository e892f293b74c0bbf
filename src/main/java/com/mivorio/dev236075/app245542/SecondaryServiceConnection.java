package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast3932 to the player service and decides whose playlist both sides use.
 */
final class SecondaryServiceConnection implements ServiceConnection {
    /** The activity. */
    final Podcast3932 podcast;

    /**
     * Instantiates a new audio service connection.
     * 
     * @param activity
     *            the activity
     */
    SecondaryServiceConnection(final Podcast3932 activity) {
        podcast = activity;
    }

    /* (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected
     *  (android.content.ComponentName , android.os.IBinder) */
    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        podcast.playerBound = true;

        Podcast3932.isDebugEnabled();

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
                podcast.audioService.setCacheMode(Podcast3932
                        .getPlaybackMode());
            } else if (podcast.playlist.matches(servicePlaylist)) {
                // Take over the service's playlist
                podcast.playlist = servicePlaylist;
                podcast.audioService.reloadPlaylist();
                podcast.audioService.setCacheMode(Podcast3932
                        .getPlaybackMode());
                Podcast3932.getPlaybackMode();
                final PlaylistAdapter adapter =
                        (PlaylistAdapter) podcast.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Podcast3932.getPlaybackMode();
            Podcast3932.refreshTrackList(podcast);
            // The first track waits for the service, so it is played here only while
            // pendingSelectionSync holds, and the flag is then cleared.
            if (podcast.pendingSelectionSync) {
                podcast.playTrack(0);
                podcast.pendingSelectionSync = false;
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
        podcast.playerBound = false;
    }
}
