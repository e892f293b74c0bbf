/*
 * Turns audio cache service broadcasts into list redraws, playback and toasts for the activity it
 * was built with. Status changes redraw the list. A finished or already cached download marked for
 * autoplay is looked up by URI in the activity's playlist, handed to the audio service and started
 * with an explicit play intent. A deleted playlist track and a cache error each raise a long
 * toast, and a LOADED broadcast for the cache file restarts the cache status rescan. The receiver
 * keeps no state of its own and works directly on the activity's package-visible fields.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3937$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, audio service reference, list adapter and loadTask field the
     * branches read or replace; fixed at construction.
     */
    final Podcast3937 activity;

    public Podcast3937$AudioCacheServiceReceiver(Podcast3937 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Podcast3937 activity = this.activity;
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // A null adapter means the list has not been bound yet, so there is nothing to redraw.
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (filename != null && filename.length() > 0) {
                // The extra is matched as a URI against the playlist; with no playlist the index
                // is -1 and no playback starts.
                final int trackIndex = activity.playlist != null ? activity.playlist.indexOfUri(filename) : -1;
                // Start playback if the track is in the list and autoplay was requested
                if (trackIndex != -1
                        && intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
                    if (activity.audioService != null) {
                        // Handing over the playlist before the intent makes TRACK_INDEX refer to
                        // this list; if the service is not bound yet, the intent and the binding
                        // below still carry the request.
                        activity.audioService.setPlaylist(activity.playlist);

                        activity.audioService.prepare();
                        activity.audioService.setUserInitiated(true);
                    }

                    Intent svc = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, activity,
                            AudioService.class);
                    svc.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                    svc.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    activity.startService(svc);
                    // startService delivers the play command, while startAudioPlayer only binds
                    // when no binding exists or is pending.
                    activity.startAudioPlayer();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (filename != null && filename.length() > 0 && activity.playlist != null) {
                int index = activity.playlist.indexOfUri(filename);
                final boolean isPlaylistTrack = (index != -1);
                if (isPlaylistTrack) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only this cache file triggers a rescan; LOADED broadcasts for any other file are
            // ignored.
            if (filename != null && filename.equals("Podcast3937_cache.dat")) {
                // Stored on the activity so onStop can cancel the task if the activity stops
                // first.
                activity.loadTask = new CacheStatusRefreshTask2(activity);
                if (activity.loadTask != null) {
                    activity.loadTask.execute();
                }
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do for a cancelled download
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            if (message != null && message.length() > 0) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
