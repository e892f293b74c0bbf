/*
 * Turns broadcasts from the audio cache service into updates on the Podcast3908 screen held in the
 * field. A status change or a load of this screen's cache file redraws the list rows. A finished
 * or already-cached download of a track in the current playlist can start playing that track, but
 * only when the broadcast asks for autoplay. A deletion or an error shows a toast. Each branch
 * reads or writes the activity's playlist, audioService and trackLoadTask fields directly, and
 * Podcast3908 registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.mivorio.dev236075.app245542.R;

public class Podcast3908$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and methods every branch uses. It is set once in the constructor
     * and never replaced.
     */
    final Podcast3908 a;

    public Podcast3908$AudioCacheServiceReceiver(Podcast3908 podcast) {
        super();
        a = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE"
                .equals(action)) {
            // The adapter can still be null, for example before the playlist has loaded, so the
            // redraw is skipped in that case.
            BaseAdapter adapter = (BaseAdapter) a.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED"
                .equals(action)
                || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE"
                .equals(action)) {
            String uri = intent
                    .getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // A missing or empty source URI is ignored. So is a track no longer in the current
            // playlist, because index then stays -1 and the branch below is skipped.
            if (uri != null && uri.length() > 0) {
                int index = -1;
                if (a.playlist != null) {
                    index = a.playlist.indexOfUri(uri);
                }
                if (index != -1) {
                    // The extra defaults to false, so a completed download only starts playback
                    // when the sender asked for it. The download-and-play menu item sends true and
                    // the download-only item sends false.
                    boolean autoPlay = intent
                            .getBooleanExtra(
                                    "com.mivorio.dev236075.app245542.extra.AUTOPLAY",
                                    false);
                    if (autoPlay) {
                        // The current playlist is handed to a bound service before the PLAY intent
                        // so that TRACK_INDEX refers to the same list. Manual control is set in
                        // the same way as in playTrack.
                        if (a.audioService != null) {
                            a.audioService
                                    .setPlaylist(a.playlist);
                            a.audioService.refreshPlaylist();
                            a.audioService
                                    .setManualControl(true);
                        }

                        // The intent is sent even when the service is not yet bound, because
                        // startService creates the service if needed. Player type 2 matches the
                        // value used by startAudioService and the play button.
                        Intent serviceIntent = new Intent(
                                "com.mivorio.dev236075.app245542.audio.action.PLAY",
                                null, a,
                                AudioService.class);
                        serviceIntent
                                .putExtra(
                                        "com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                                        index);
                        serviceIntent
                                .putExtra(
                                        "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE",
                                        2);
                        a.startService(serviceIntent);

                        // Binds to the service started above, unless a bind is already done or
                        // pending.
                        a.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED"
                .equals(action)) {
            String uri = intent
                    .getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // The toast appears only for files that belong to this screen's playlist.
                // Deletions of other files pass silently.
                if (a.playlist != null
                        && a.playlist.indexOfUri(uri) != -1) {
                    Toast toast = Toast
                            .makeText(a,
                                    R.string.downloaded_file_deleted,
                                    Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED"
                .equals(action)) {
            String filename = intent
                    .getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only a load of this screen's own cache data file triggers the refresh. Loads of any
            // other file are ignored.
            if (filename != null
                    && filename
                    .equals("Podcast3908_cache.dat")) {
                // Starts a fresh cache refresh task and stores it in trackLoadTask, where onStop
                // and cancelCacheRefresh can cancel it.
                a.trackLoadTask = new CacheRefreshTask13(a);
                if (a.trackLoadTask != null) {
                    a.trackLoadTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter) a.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED"
                .equals(action)) {
            // Nothing to update for a cancelled download
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR"
                .equals(action)) {
            String message = intent
                    .getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            // An empty or missing error text is dropped instead of being shown as a blank toast.
            if (message != null && message.length() > 0) {
                Toast toast = Toast.makeText(a, message,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
