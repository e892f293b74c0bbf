/*
 * Installs playlists that the playlist manager service reports into the Podcast3932 activity.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED first record whether the bound service's playlist matches
 * the activity's current one, then call switchPlaylist. switchPlaylist takes the manager's current
 * playlist, applies shuffle and repeat, carries the service's track and position over through
 * syncServicePlaylist and rebinds the list adapter. PLAYLIST_NOT_LOADED starts an expansion
 * instead, and an ERROR whose status is ERROR_EXPANDING only hides the refresh spinner.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3932$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3932 podcast;

    public Podcast3932$PlaylistManagerReceiver(Podcast3932 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent1) {
        // Stays true when the service is bound but holds no playlist; becomes false when the
        // service is unbound or plays a playlist that does not match.
        boolean samePlaylist = true;
        String action = intent1.getAction();

        if ("com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (podcast.audioService != null) {
                if (podcast.audioService.getPlaylist() != null) {
                    if (!podcast.audioService.getPlaylist().matches(podcast.playlist)) {
                        samePlaylist = false;
                    }
                }
            } else {
                samePlaylist = false;
            }

            switchPlaylist(PlaylistStatus.LOADED, samePlaylist);
        } else if ("com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (podcast.audioService != null) {
                if (podcast.audioService.getPlaylist() != null) {
                    if (!podcast.audioService.getPlaylist().matches(podcast.playlist)) {
                        samePlaylist = false;
                    }
                }
            } else {
                samePlaylist = false;
            }


            switchPlaylist(PlaylistStatus.EXPANDED, samePlaylist);
                    // expandPlaylist showed the spinner when it started the expansion, so it is
                    // hidden once the expanded playlist is installed.
                    podcast.hideRefreshProgress();
        } else if (!"com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev236075.app245542.Podcast3932.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stringExtra = intent1.getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");

            if (stringExtra != null) {
                // valueOf throws IllegalArgumentException when the extra is not the name of a
                // PlaylistStatus constant.
                PlaylistStatus playStatus = PlaylistStatus.valueOf(stringExtra);
                switch (playStatus) {
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                    default:
                    // nothing to do
                }
            }
        }
    }

    /**
     * The second argument is the flag computed in onReceive; it can be true only when audioService
     * was non-null there, which the unguarded service calls below depend on. A null current
     * playlist from the manager leaves everything unchanged.
     */
    private void switchPlaylist(PlaylistStatus status, final boolean playing) {
        ShuffleMode shuffleMode;
        RepeatMode repeatMode = RepeatMode.OFF;
        // Read before the playlist is replaced, so the new playlist inherits the old one's shuffle
        // mode; repeat is reset to OFF, while the REPEAT_MODE preference that onClick cycles from
        // keeps its value.
        shuffleMode = podcast.getPlaybackOrder();
        Playlist newPlaylist = Podcast3932_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
            podcast.playlist = newPlaylist;
            podcast.playlist.setRepeatMode(repeatMode);
            podcast.playlist.setShuffleMode(shuffleMode);
            syncServicePlaylist(podcast.playlist);


            podcast.updateListAdapter(podcast.getListView());

            if (status == PlaylistStatus.LOADED) {
                // Only a freshly loaded playlist is saved here; expandPlaylist already sends
                // SAVE_AFTER_EXPANDING for expanded ones.
                podcast.savePlaylist();

                if (playing) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.updatePlaylist();
                }
            } else if (status == PlaylistStatus.EXPANDED) {
                if (playing) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.updatePlaylist();
                }
            }
            // Rebuilds the options menu so onPrepareOptionsMenu re-checks the go-to-current-track
            // entry against the new playlist.
            podcast.invalidateOptionsMenu();
        }
    }

    // carries the service's current track and position over to the new playlist;
    // leaves the service alone when it plays an unrelated playlist
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (podcast.audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = podcast.audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.resetAll();
                // podcast.playlist already is newPlaylist at this point, so when the service holds
                // that same playlist the index search is skipped and only the position is copied.
                if (!audioPlaylist.sameAs(podcast.playlist)) {
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Keeps the service playlist's index when it points at the item the service is
                    // playing; otherwise that item is looked up in the new playlist by item, then
                    // by URL. Example: index 3 holding another item, playing item found at 5,
                    // gives 5.
                    int currentIndex = audioPlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(currentIndex), podcast.audioService.getCurrentItem())) {
                        AudioItem currentItem = podcast.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOfItem(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUrl(currentItem.getUrl());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // A result of -1 or out of range leaves the new playlist's own current index
                    // untouched.
                    if (newPlaylist.hasIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                newPlaylist.setPosition(podcast.audioService.getPlaylistPosition());
            }
            podcast.audioService.setPlaylist(newPlaylist);
            podcast.audioService.updatePlaylist();
        }
    }
}
