/*
 * Turns the cache service's broadcasts into updates on the owning Podcast3936 list screen. onStart
 * registers it for STATUS_CHANGE, DOWNLOADED, ALREADY_IN_CACHE, DELETED, LOADED, CANCELLED and
 * ERROR, and onStop unregisters it, so it runs only while the activity is started. It reads and
 * writes the activity's package-visible fields (playlist, audioService, cacheLoadTask) directly
 * and uses the activity's list adapter to redraw rows. A finished download can start playback: the
 * track's URI is matched to a playlist index, and that index is sent to AudioService in a PLAY
 * intent.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3936$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast3936 activity;

    public Podcast3936$AudioCacheServiceReceiver(Podcast3936 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Status changes only redraw the rows; before setupListAdapter has run there is no
        // adapter, so there is nothing to redraw.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String loadedUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (loadedUri != null && loadedUri.length() > 0) {
                // An index of -1 means the URI is not in this screen's playlist or there is no
                // playlist yet, and the download is ignored here.
                final int index = this.activity.playlist != null ? this.activity.playlist.indexOfUri(loadedUri) : -1;
                if (index != -1) {
                    // AUTOPLAY defaults to false; the activity's download-and-play menu path sets
                    // it to true. The service gets this playlist and is prepared before the PLAY
                    // intent names the track index.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        if (this.activity.audioService != null) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.prepare();
                            this.activity.audioService.setAutoPlay(true);
                        }
                        final Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        this.activity.startService(playIntent);
                        // Binding after startService lets the activity reach a service it is not
                        // yet bound to; bindAudioService skips the call if a binding exists or is
                        // pending.
                        this.activity.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String deletedUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (deletedUri != null && deletedUri.length() > 0) {
                // The toast appears only when the deleted file belongs to this playlist.
                if (this.activity.playlist != null && this.activity.playlist.indexOfUri(deletedUri) != -1) {
                    Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only this podcast's cache file triggers a rescan of the rows' cache states, so
            // LOADED broadcasts for other cache files are ignored.
            if (filename != null && filename.equals("Podcast3936_cache.dat")) {
                this.activity.cacheLoadTask = new UpdateCacheStatusTask(this.activity);
                if (this.activity.cacheLoadTask != null) {
                    this.activity.cacheLoadTask.execute();
                }
                final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)
                && "com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            // Of CANCELLED and ERROR, only ERROR acts, and only a non-empty message is shown.
            String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
