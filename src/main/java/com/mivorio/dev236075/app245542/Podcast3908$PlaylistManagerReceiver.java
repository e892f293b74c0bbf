/*
 * Reacts to the playlist manager service's broadcasts for this screen. A loaded or expanded
 * playlist is taken from Podcast3908_PlaylistManager's shared current playlist and given this
 * screen's repeat and shuffle defaults. It is then reconciled with whatever list the audio service
 * already holds, shown through the list adapter, and pushed to the service when needed. A
 * not-loaded result falls back to expanding the playlist from resources, and an expansion error
 * hides the refresh spinner. The loaded and expanded branches repeat the same reconciliation
 * steps; only the loaded branch saves the list, and only the expanded branch hides the spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3908$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3908 a;

    public Podcast3908$PlaylistManagerReceiver(Podcast3908 podcast) {
        super();
        a = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Computed before a.playlist is replaced. It is true when the service has no playlist
            // or is playing the list this screen held until now, and in that case the new list is
            // pushed to the service again near the end.
            boolean wasPlaylistPlaying_ = false;
            if (a.audioService != null) {
                Playlist oldList_ = a.audioService.getPlaylist();
                wasPlaylistPlaying_ = oldList_ == null
                        || oldList_.isSamePlaylist(a.playlist);
            }

            // Repeat always starts OFF for a newly delivered list. Shuffle keeps the mode taken,
            // in order, from the current playlist, then the service, then SEQUENTIAL.
            RepeatMode defaultRepeat = RepeatMode.OFF;
            ShuffleMode defaultShuffle = a.currentShuffleMode();

            Playlist playlist = Podcast3908_PlaylistManager
                    .getCurrentPlaylist();
            // A null shared playlist leaves the screen's previous playlist, adapter and menu
            // untouched.
            if (playlist != null) {
                a.playlist = playlist;
                a.playlist.setRepeatMode(defaultRepeat);
                a.playlist.setShuffleMode(defaultShuffle);

                Podcast3908 activity = a;

                Playlist p = activity.playlist;
                if (a.audioService != null && p != null) {
                    Playlist oldList = a.audioService
                            .getPlaylist();
                    // replaceList stays true when the service has no list, or when its list has
                    // the same contents, or when it plays the same playlist with changed contents.
                    // It becomes false only when the contents differ and the service is playing a
                    // different playlist, so another screen's playback is not replaced.
                    boolean replaceList = true;
                    if (oldList != null) {
                        Playlist.beforeCompare();
                        // Only update playlist if items have changed
                        if (!oldList.hasSameContents(a.playlist)) {
                            if (oldList.isSamePlaylist(p)) {
                                // Remaps the service's current track into the new list. The old
                                // index is kept when it still names the item the service holds;
                                // otherwise the item is searched for, first by identity and then
                                // by URI. For example, if the old list has index -1 but the
                                // service plays an episode that now sits at position 4, newIndex
                                // becomes 4.
                                int currIndex = oldList
                                        .getCurrentIndex();
                                int newIndex = -1;
                                if (currIndex == -1 || !AudioItem.isSameTrack(
                                        oldList.getItem(currIndex),
                                        a.audioService.getCurrentItem())) {
                                    AudioItem currTrack = a.audioService
                                            .getCurrentItem();
                                    if (currTrack != null) {
                                        // Find the current track in the new list
                                        newIndex = p
                                                .indexOf(currTrack);
                                        if (newIndex == -1) {
                                            newIndex = p
                                                    .indexOfUri(currTrack
                                                            .getUri());
                                        }
                                    }
                                } else {
                                    newIndex = currIndex;
                                }

                                // An index of -1, from no current item or no match, fails this
                                // test and leaves the new list's current index as it was loaded.
                                if (p.isValidIndex(newIndex)) {
                                    p.setCurrentIndex(newIndex);
                                }
                            } else {
                                replaceList = false;
                            }
                        }

                        if (replaceList) {
                            // Copies the service's playing or paused state into the new list so
                            // the rows show the right state after the swap.
                            p.setPlayerState(a.audioService.getPlayerState());
                        }
                    }

                    if (replaceList) {
                        a.audioService.setPlaylist(p);
                        a.audioService.refreshPlaylist();
                    }
                }

                // Creates the adapter or updates it. This also restores the saved scroll position,
                // and it can start track 0 when refreshPending is set.
                a.updateListAdapter(a.getListView());

                // Writes the delivered list back through the manager's SAVE action. The expanded
                // branch has no such call, because the request from expandPlaylist already carries
                // SAVE_AFTER_EXPANDING.
                a.savePlaylist();

                // This push happens even when replaceList was false. wasPlaylistPlaying_ is true
                // only if audioService was non-null at the top of the branch, which is what the
                // dereference here relies on.
                if (wasPlaylistPlaying_) {
                    a.audioService.setPlaylist(a.playlist);
                    a.audioService.refreshPlaylist();
                }

                // Rebuilds the options menu so the refresh item and the go-to-current-track item
                // match the new list.
                a.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // With no saved playlist to load, the list is expanded from the resource arrays
            // instead, which also starts the refresh spinner.
            a.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same reconciliation as the loaded branch above, without the save step.
            boolean wasPlaylistPlaying_ = false;
            if (a.audioService != null) {
                Playlist oldList_ = a.audioService.getPlaylist();
                wasPlaylistPlaying_ = oldList_ == null
                        || oldList_.isSamePlaylist(a.playlist);
            }

            RepeatMode defaultRepeat = RepeatMode.OFF;
            ShuffleMode defaultShuffle = a.currentShuffleMode();

            Playlist playlist = Podcast3908_PlaylistManager
                    .getCurrentPlaylist();
            if (playlist != null) {
                a.playlist = playlist;
                a.playlist.setRepeatMode(defaultRepeat);
                a.playlist.setShuffleMode(defaultShuffle);

                Podcast3908 activity = a;

                Playlist p = activity.playlist;
                if (a.audioService != null && p != null) {
                    Playlist oldList = a.audioService
                            .getPlaylist();
                    boolean replaceList = true;
                    if (oldList != null) {
                        Playlist.beforeCompare();
                        // Only update playlist if items have changed
                        if (!oldList.hasSameContents(a.playlist)) {
                            if (oldList.isSamePlaylist(p)) {
                                int currIndex = oldList
                                        .getCurrentIndex();
                                int newIndex = -1;
                                if (currIndex == -1 || !AudioItem.isSameTrack(
                                        oldList.getItem(currIndex),
                                        a.audioService.getCurrentItem())) {
                                    AudioItem currTrack = a.audioService
                                            .getCurrentItem();
                                    if (currTrack != null) {
                                        // Find the current track in the new list
                                        newIndex = p
                                                .indexOf(currTrack);
                                        if (newIndex == -1) {
                                            newIndex = p
                                                    .indexOfUri(currTrack
                                                            .getUri());
                                        }
                                    }
                                } else {
                                    newIndex = currIndex;
                                }

                                if (p.isValidIndex(newIndex)) {
                                    p.setCurrentIndex(newIndex);
                                }
                            } else {
                                replaceList = false;
                            }
                        }

                        if (replaceList) {
                            p.setPlayerState(a.audioService.getPlayerState());
                        }
                    }

                    if (replaceList) {
                        a.audioService.setPlaylist(p);
                        a.audioService.refreshPlaylist();
                    }
                }

                a.updateListAdapter(a.getListView());

                if (wasPlaylistPlaying_) {
                    a.audioService.setPlaylist(a.playlist);
                    a.audioService.refreshPlaylist();
                }

                a.invalidateOptionsMenu();
            }

            // Hidden even when the shared playlist was null, so the spinner that expandPlaylist
            // started stops once any expansion result arrives.
            a.hideRefreshProgress();
        } else if ("com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to update once the playlist is saved
        } else if ("com.mivorio.dev236075.app245542.Podcast3908.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status = intent
                    .getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Enum.valueOf throws IllegalArgumentException for a status string that names no
                // PlaylistStatus constant. Only ERROR_EXPANDING needs action here, to stop the
                // spinner; every other status falls through.
                PlaylistStatus plistStatus = PlaylistStatus
                        .valueOf(status);
                switch (plistStatus) {
                    case ERROR_EXPANDING:
                        a.hideRefreshProgress();
                        break;
                }
            }
        }
    }

}
