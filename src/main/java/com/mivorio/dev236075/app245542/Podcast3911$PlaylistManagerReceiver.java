/*
 * Applies the playlist manager service's results to the list activity. A loaded or expanded
 * playlist, read from the manager's static current playlist, replaces the activity's playlist, is
 * synced into the audio service and rebinds the list. A failed load starts an expansion, and an
 * expansion error hides the progress indicator. Only the LOADED path calls savePlaylist; expansion
 * requests from expandPlaylist already carry SAVE_AFTER_EXPANDING.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3911$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast3911 activity;

    public Podcast3911$PlaylistManagerReceiver(Podcast3911 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String string = intent.getAction();
        if ("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(string)) {
            // Computed from the old playlist before it is replaced: true when a service is bound
            // and it either has no playlist or holds one equivalent to the activity's. Example: a
            // service playing another list gives false, so the service keeps its own playlist.
            boolean updateService = !(activity.audioService == null
                            || (activity.audioService.getPlaylist() != null
                                && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Repeat is forced off on the reloaded playlist, while the shuffle mode carries over
            // from the current playlist or service.
            RepeatMode repeatmode = RepeatMode.OFF;
            ShuffleMode shufflemode
                = activity.getShuffleMode();
            Playlist playlist = Podcast3911_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setShuffleMode(shufflemode);
                // The service is synced before setupList, because setupList's needsSync check
                // compares the playlist with the one the service holds.
                activity.syncServicePlaylist(activity.playlist);
                activity.setupList(activity.getListView());
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updateState();
                }
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(string))
            activity.expandPlaylist();
        else if ("com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(string)) {
            boolean updateService = !(activity.audioService == null
                            || (activity.audioService.getPlaylist() != null
                                && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatmode = RepeatMode.OFF;
            ShuffleMode shufflemode
                = activity.getShuffleMode();
            Playlist playlist = Podcast3911_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setShuffleMode(shufflemode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupList(activity.getListView());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updateState();
                }
                activity.invalidateOptionsMenu();
            }
            // Runs whether or not a playlist came back, so the spinner is cleared after any
            // expansion result.
            activity.hideProgress();
        } else if (!"com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(string)
                && "com.mivorio.dev236075.app245542.Podcast3911.PlaylistManager.broadcast.ERROR".equals(string)) {
            String statusName
                = intent
                      .getStringExtra("com.mivorio.dev236075.app245542.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status
                    = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
