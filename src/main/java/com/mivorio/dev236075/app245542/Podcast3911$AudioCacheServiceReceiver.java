/*
 * Turns the audio cache service's broadcasts into updates of the list activity it holds. Status
 * changes and a reload of the cache data file redraw the rows. A finished or already cached
 * download of a playlist track may start playback, deletion of such a track shows a notice, and
 * error messages appear as toasts. The activity registers this receiver in onStart and unregisters
 * it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3911$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast3911 activity;

    public Podcast3911$AudioCacheServiceReceiver(Podcast3911 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
            // The adapter is null until setupList has run once, so an early status change only
            // skips the redraw.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(intentAction)
                   || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
            String string = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (string != null && string.length() > 0) {
                // Stays -1 when there is no playlist or the URI is not in it, and then nothing
                // plays even if AUTOPLAY was requested. Example: a download finishing for the
                // episode at index 2 with AUTOPLAY true sends PLAY with TRACK_INDEX 2.
                int i = -1;
                if (activity.playlist != null)
                    i = activity.playlist.indexOfUri(string);
                if (i != -1
                        && intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false) == true) {
                    // A bound service is handed this playlist first so that TRACK_INDEX is read
                    // against it. With no bound service the PLAY intent still starts the service,
                    // and bindAudioService connects to it afterwards.
                    if (activity.audioService != null) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updateState();
                        activity.audioService.setUserInitiated(true);
                    }
                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                                                    activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", i);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    activity.startService(playIntent);
                    activity.bindAudioService();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(intentAction)) {
            String string
                = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (string != null && string.length() > 0
                    && activity.playlist != null
                    && activity.playlist.indexOfUri(string) != -1) {
                Toast.makeText(activity, R.string.downloaded_file_deleted,
                               Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(intentAction)) {
            String string = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only the load of the cache's own data file refreshes the status marks and rows;
            // LOADED broadcasts for other file names are ignored.
            if (string != null && string.equals("Podcast3911_cache.dat")) {
                activity.startCacheStatusTask();
                BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
                if (baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            }
        } else if (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(intentAction)
                   && "com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(intentAction)) {
            String string = intent
                                .getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            if (string != null && string.length() > 0)
                Toast.makeText(activity, string, Toast.LENGTH_LONG).show();
        }
    }
}
