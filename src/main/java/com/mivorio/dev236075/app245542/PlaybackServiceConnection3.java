/*
 * Binding callbacks for the playback service on the playlist screen. On connect, an equivalent
 * service playlist is adopted and given to the adapter, an empty one receives the local playlist,
 * and a non-equivalent non-empty one is left in place. It then runs owner helpers, starts the
 * playlist when playlistNeedsStart is set, and rebuilds the options menu. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev236075.app245542;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {

    PlaybackServiceConnection3 (Podcast3893 parent) {
        this.owner = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder service) {
        owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        owner.serviceBound = true;
        Podcast3893.access$3000();
        
        if (owner.playlist != null && owner.audioService != null) {
            Playlist playlist = owner.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (owner.playlist.isEquivalent(playlist)) {
                    owner.playlist = playlist;
                    owner.audioService.refreshPlaylist();
                    // The cache flag passed here is whatever access$4000 returns.
                    owner.audioService.setCacheAvailable(Podcast3893.access$4000());
                    Podcast3893.access$4000();
                    
                    PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }    
            } else {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refreshPlaylist();
                owner.audioService.setCacheAvailable(Podcast3893.access$4000());
            }

            Podcast3893.access$4000();
            Podcast3893.access$5900(owner);
            if (owner.playlistNeedsStart) {
                Podcast3893.access$6500(owner);
                Podcast3893.access$6600(owner);
            }
        }
        // Runs even when there was no playlist to reconcile, so menu items reflect the newly bound
        // service.
        owner.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        owner.serviceBound = false;
    }
    
    final Podcast3893 owner;

}
