/*
 * Relays the cache service's broadcasts to the playlist activity it was built with. Status changes
 * and the load of this screen's cache file redraw the list. A finished or already-cached download
 * can start playback of that track. Deleting a listed track shows a notice, and an error message
 * is shown as a toast. The activity registers it in onStart for exactly these actions and
 * unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3916$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast3916 activity;

    public Podcast3916$AudioCacheServiceReceiver(Podcast3916 activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Status changes only redraw the rows, and nothing happens before the adapter is set.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // A missing or empty source URI is ignored. Otherwise the URI is looked up in the
            // activity's playlist, and index stays -1 when there is no playlist or the URI is not
            // on it.
            if (fromUri != null && fromUri.length() > 0) {
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOf(fromUri);
                }

                // Playback starts only when the broadcast carries AUTOPLAY true, as the
                // download-and-play action requests. For example, a URI at playlist index 3 sends
                // PLAY with TRACK_INDEX 3.
                if (index != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
                    if (activity.audioService != null) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncState();
                        activity.audioService.setManualControl(true);
                    }
                    Intent startServiceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity, AudioService.class);

                    startServiceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
                    startServiceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    activity.startService(startServiceIntent);
                    // PLAY is sent even while the audio service is unbound, and startAudioService
                    // then binds it unless a bind is already pending.
                    activity.startAudioService();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (activity.playlist != null && activity.playlist.indexOf(fromUri) != -1) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only this activity's own cache file triggers the refresh, and the new task replaces
            // the activity's field, which onStop cancels.
            if (fileName != null && fileName.equals("Podcast3916_cache.dat")) {
                activity.cacheLoadTask = new CacheRefreshTask(activity);
                if (activity.cacheLoadTask != null) {
                    activity.cacheLoadTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {

        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            if (error != null && error.length() > 0) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
