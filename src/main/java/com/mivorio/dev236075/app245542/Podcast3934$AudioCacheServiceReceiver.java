/*
 * Reacts to broadcasts from the audio cache service on behalf of the podcast list activity it is
 * built with, dispatching on the intent action. Status changes and a reload of the activity's
 * cache data file refresh the list rows. A finished or already-cached download of a track in the
 * current playlist starts playback when the sender asked for autoplay. Deletions of playlist
 * tracks and error messages appear as long toasts. The activity registers it in onStart and
 * unregisters it in onStop, so it runs only while the activity is started, and it reads the
 * activity's playlist, service and adapter fields directly.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3934$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose list, playlist and bound services every branch reads and updates; set once in
     * the constructor.
     */
    final Podcast3934 activity;

    public Podcast3934$AudioCacheServiceReceiver(Podcast3934 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter does not exist until the activity's first updateList call, hence the
            // null check; redrawing lets each row show its new cache state.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // The source URI identifies the track; a missing or empty extra leaves the broadcast
            // without effect.
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // Stays -1 when no playlist is loaded, and the -1 check below also skips URIs that
                // indexOfUrl does not find in this playlist.
                int position = -1;
                if (this.activity.playlist != null) {
                    position = this.activity.playlist.indexOfUrl(uri);
                }
                if (position != -1) {
                    // Autoplay is false unless the sender set it; the context menu's
                    // download-and-play choice sends true when it has to start the cache service
                    // by intent.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (autoplay) {
                        // A bound service is given this playlist before the play intent arrives,
                        // so the TRACK_INDEX extra refers to this list; without a bound service
                        // the play intent starts it and bindAudioService connects afterwards.
                        if (this.activity.audioService != null) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.prepare();
                            this.activity.audioService.setAutoPlay(true);
                        }
                        // The play intent targets AudioService directly and carries the track's
                        // playlist position, so a URI found at position 3 plays the fourth track.
                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        this.activity.startService(playIntent);
                        this.activity.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                int position = -1;
                if (this.activity.playlist != null) {
                    position = this.activity.playlist.indexOfUrl(uri);
                    if (position != -1) {
                        // Only deletions of tracks in the loaded playlist produce a toast;
                        // deletions of other URIs pass silently.
                        String message = this.activity.getString(R.string.downloaded_file_deleted);
                        Toast toast = Toast.makeText(this.activity, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only a reload of this activity's own cache data file triggers the row rescan; loads
            // of other files are ignored.
            if (filename != null && filename.equals("Podcast3934_cache.dat")) {
                // Stored in expandTask so onStop can cancel the rescan if the activity stops
                // before it finishes.
                this.activity.expandTask = new CacheRefreshTask7(this.activity);
                if (this.activity.expandTask != null) {
                    this.activity.expandTask.execute(new Void[0]);
                }
                // The rows are also redrawn at once, without waiting for the task to finish.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            // The error text comes from the cache service; a missing or empty message shows
            // nothing.
            String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            if (message != null && message.length() > 0) {
                Toast toast = Toast.makeText(this.activity, message, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
