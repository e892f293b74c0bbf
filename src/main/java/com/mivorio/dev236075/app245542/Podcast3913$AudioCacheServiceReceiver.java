/*
 * Reacts to broadcasts from the audio cache service on behalf of the Podcast3913 activity that
 * creates it in onStart and unregisters it in onStop. A status change redraws the episode list. A
 * deletion of a track in the current playlist is announced in a toast. Loading the cache data file
 * starts a cache sync task and redraws. Error messages are shown as toasts. A finished or
 * already-cached download of a playlist track starts playback through the audio service when the
 * broadcast asks for autoplay.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3913$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, list adapter, services and toasts every branch reads or uses;
     * it is fixed at construction.
     */
    final Podcast3913 podcast;

    public Podcast3913$AudioCacheServiceReceiver(Podcast3913 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str1;
        Podcast3913.isAutoPlayEnabled();
        String str2 = intent.getAction();
        // A status change only needs each row to re-read its cache state, so the adapter is told
        // its data changed; before the adapter is set there is nothing to redraw.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(str2)) {
            BaseAdapter localBaseAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (localBaseAdapter != null) {
                localBaseAdapter.notifyDataSetChanged();
            }
        } else if ((!"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(str2)) &&
                 (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(str2))) {
            // Only DELETED, LOADED, CANCELLED and ERROR reach this inner chain, because the outer
            // condition sends DOWNLOADED and ALREADY_IN_CACHE to the final else.
            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(str2)) {
                String str3 = intent
                        .getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                // A deletion is announced only for a non-empty URI that the current playlist
                // holds, so a null or empty extra, a missing playlist or a URI from elsewhere
                // passes silently.
                if ((str3 != null) && (str3.length() > 0) && this.podcast.playlist != null
                        && this.podcast.playlist.indexOf(str3) != -1) {
                    // The duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(this.podcast, R.string.downloaded_file_deleted, 1).show();
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(str2)) {
                String str3 = intent
                        .getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
                // Only a LOADED broadcast for this activity's cache data file triggers the sync; a
                // missing or different filename is ignored.
                if ((str3 != null) && (str3.equals("Podcast3913_cache.dat"))) {
                    Podcast3913.startCacheSyncTask(this.podcast);
                    BaseAdapter localBaseAdapter = (BaseAdapter) this.podcast.getListAdapter();
                    if (localBaseAdapter != null) {
                        localBaseAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED"
                    .equals(str2)) {
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(str2)) {
                // A null or empty error message shows nothing; otherwise the service's own text is
                // shown as a long toast.
                str1 = intent
                        .getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if ((str1 != null) && (str1.length() > 0)) {
                    Toast.makeText(this.podcast, str1, 1).show();
                }
            }
        } else {
            // DOWNLOADED and ALREADY_IN_CACHE both land here, and each needs the source URI to
            // find the track in the current playlist.
            str1 = intent
                    .getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if ((str1 != null) && (str1.length() > 0)) {
                // m stays -1 when there is no playlist, so the autoplay test below fails instead
                // of dereferencing null.
                int m = -1;
                if (this.podcast.playlist != null) {
                    m = this.podcast.playlist.indexOf(str1);
                }
                // Playback starts only for a URI found in the playlist and only when the AUTOPLAY
                // extra is true; an intent without the extra counts as false.
                if ((m != -1)
                        && (intent.getBooleanExtra(
                        "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false))) {
                    // When the service is bound, it first receives this playlist, so TRACK_INDEX m
                    // below refers to the same ordering; play-when-ready follows
                    // isAutoPlayEnabled, which returns true.
                    if (this.podcast.audioService != null) {
                        this.podcast.audioService.setPlaylist(this.podcast.playlist);
                        this.podcast.audioService.updatePlaylist();
                        this.podcast.audioService.setPlayWhenReady(Podcast3913.isAutoPlayEnabled());
                    }

                    // The PLAY start intent carries the playlist index and player type 2, the same
                    // values onClick and bindAudioService use.
                    Intent localIntent = new Intent(
                            "com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                            this.podcast, AudioService.class);
                    localIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                            m);
                    localIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
                            2);
                    this.podcast.startService(localIntent);
                    // bindAudioService does nothing when the service is already bound or a bind is
                    // in progress, so repeated downloads do not bind twice.
                    this.podcast.bindAudioService();
                }
            }
        }
    }
}
