/*
 * Reacts to audio cache broadcasts for the Podcast3920 list screen it is given at construction.
 * Status changes and cache file loads redraw the list, and the load of Podcast3920_cache.dat also
 * starts a PlaylistCacheTask. A finished or already cached download that carries the AUTOPLAY
 * extra starts playback of the matching playlist track through AudioService, while deletions and
 * errors become long toasts. It reads and writes the activity's playlist, audioService and
 * cacheLoadTask fields directly, and it only receives while the activity has it registered between
 * onStart and onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3920$AudioCacheServiceReceiver
 extends BroadcastReceiver {
    /**
     * Owning screen; all state this receiver reads or changes lives there, so it must be the
     * activity that registered it.
     */
    final Podcast3920 activity;

    public Podcast3920$AudioCacheServiceReceiver(Podcast3920 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any cache status change may alter what a row shows, so the whole list is redrawn; a list
        // without an adapter yet is skipped.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
                && !"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Reached for every action except STATUS_CHANGE, DOWNLOADED and ALREADY_IN_CACHE;
            // those last two go to the final else branch.
            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                // The toast appears only when the deleted URI names a track of the current
                // playlist, so deletions for other playlists stay silent.
                if (fromUri != null && fromUri.length() > 0 && this.activity.playlist != null && this.activity.playlist.indexOfFileName(fromUri) != -1) {
                    Toast.makeText(this.activity, R.string.downloaded_file_deleted, 1).show();
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
                // Only the playlist's own cache file triggers a reload; loads of other files are
                // ignored. The task reference is kept on the activity so onStop can cancel it.
                if (filename != null && filename.equals("Podcast3920_cache.dat")) {
                    this.activity.cacheLoadTask = new PlaylistCacheTask(this.activity);
                    if (this.activity.cacheLoadTask != null) {
                        this.activity.cacheLoadTask.execute(new Void[0]);
                    }
                    BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)
                    && "com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
                // CANCELLED also lands in this branch but fails the ERROR test, so nothing happens
                // for it; an ERROR with a missing or empty message shows nothing either.
                String errorMsg = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (errorMsg != null && errorMsg.length() > 0) {
                    Toast.makeText(this.activity, errorMsg, 1).show();
                }
            }
        } else {
            // DOWNLOADED and ALREADY_IN_CACHE land here. trackIndex stays -1 unless the FROM_URI
            // file is in the playlist, and nothing plays without a match or when AUTOPLAY is false
            // or absent. Example: the URI is found at index 4 and AUTOPLAY is true, so PLAY is
            // sent with TRACK_INDEX 4 and PLAYER_TYPE 2.
            int trackIndex = -1;
            String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                if (this.activity.playlist != null) {
                    trackIndex = this.activity.playlist.indexOfFileName(url);
                }
                if (trackIndex != -1) {
                    boolean playerBound = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (playerBound) {
                        // The service's playlist is swapped first so that TRACK_INDEX refers to
                        // this playlist. If the service is not bound yet, the PLAY intent is still
                        // sent and bindPlayerService connects afterwards.
                        if (this.activity.audioService != null) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.updatePlaylist();
                            AudioService audioService = this.activity.audioService;
                            audioService.setUserInitiated(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        this.activity.startService(playIntent);
                        this.activity.bindPlayerService();
                    }
                }
            }
        }
    }
}
