/*
 * Turns audio cache broadcasts into changes on the Podcast3910 screen it was built for. A status
 * change redraws the rows, and a finished or already-cached download starts that track when the
 * request carried AUTOPLAY. A deletion of one of this playlist's files shows a toast, the LOADED
 * broadcast for this podcast's cache file starts a CacheSyncTask7 and redraws, and an error shows
 * its message. Every field it reads or sets lives on the activity, so it only does its work
 * between registration in onStart and unregistration in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles cache broadcasts while the activity is started. URIs that are not in this playlist are
 * ignored.
 */
class Podcast3910$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once in the constructor. The receiver reads playlist, audioService and the list adapter
     * through it and writes cacheLoadTask back into it.
     */
    final Podcast3910 activity;

    public Podcast3910$AudioCacheServiceReceiver(Podcast3910 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        Podcast3910 activity = this.activity;
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter is cast to BaseAdapter so notifyDataSetChanged makes every row ask the
            // cache for its status again. It is null until setupList has attached one, and then
            // nothing is redrawn.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || 
            "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // The download's source URI is the only key used to find the row. A null or empty
            // value skips the whole branch, so nothing plays.
            String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                // Stays -1 when no playlist is loaded yet, and the check below treats that the
                // same as a URI that is not in the playlist. For example, a URI found at index 4
                // makes TRACK_INDEX 4.
                int filePosition = -1;
                if (activity.playlist != null) {
                    filePosition = activity.playlist.indexOfUri(url);
                }
                // The track plays only if its URI is in this playlist and the download was
                // requested with AUTOPLAY.
                if (filePosition != -1) {
                    if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
                        if (activity.audioService != null) {
                            // When the service is bound, it gets this playlist before the PLAY
                            // intent is delivered, so TRACK_INDEX is read against it. When it is
                            // not bound, only the intent reaches the service.
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.updateState();
                            activity.audioService.setUserRequested(true);
                        }
                        Intent startIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, activity, AudioService.class);
                        startIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", filePosition);
                        // Player type 2 is the same value that startAudioService and the play
                        // button send.
                        startIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        activity.startService(startIntent);
                        // Binds the player as well, since the download may have been requested
                        // while it was unbound.
                        activity.startAudioService();
                    }
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                // A deletion of a file that belongs to another playlist is ignored, and so is any
                // deletion that arrives before a playlist exists.
                if (activity.playlist != null && activity.playlist.indexOfUri(url) != -1) { 
                    Toast.makeText(activity,
                        R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only this podcast's cache file triggers the refresh. The task is stored on the
            // activity so onStop can cancel it.
            if (filename != null && filename.equals("Podcast3910_cache.dat")) {
                activity.cacheLoadTask = new CacheSyncTask7(activity);
                if (activity.cacheLoadTask != null) {
                    activity.cacheLoadTask.execute();
                }
                // The rows redraw at once with the cache state already known, without waiting for
                // the sync task started just above.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            // A null or empty message shows nothing.
            if (message != null && message.length() > 0) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
