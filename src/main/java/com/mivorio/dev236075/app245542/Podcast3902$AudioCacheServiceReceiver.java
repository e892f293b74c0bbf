/*
 * Turns audio cache service broadcasts into updates on the list activity it holds, reading and
 * replacing that activity's package-visible fields directly. A status change redraws the list. A
 * finished or already-cached download with autoplay set hands the activity's playlist to the audio
 * service, sends a PLAY intent for the matching track and binds the service. A deletion of a
 * playlist track and a cache error each show a long toast. Loading the cache data file starts a
 * playlist expand task. The activity registers this receiver in onStart and unregisters it in
 * onStop, so it only acts between those calls.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3902$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The owning activity; its playlist, audioService and expandTask fields are read and assigned
     * here without any copy.
     */
    final Podcast3902 activity;

    public Podcast3902$AudioCacheServiceReceiver(Podcast3902 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // A null adapter means the list has not been built yet, so there is nothing to redraw.
            BaseAdapter ba = (BaseAdapter) activity.getListAdapter();
            if (ba != null) {
                ba.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            // An empty or missing URI is ignored, and a URI outside the current playlist, or no
            // playlist at all, yields -1 and is ignored too.
            if (url != null && url.length() > 0) {
                int trackIndex = activity.playlist != null ? activity.playlist.indexOfUri(url) : -1;
                if (trackIndex != -1) {
                    // AUTOPLAY defaults to false, so a download-only request, which the activity
                    // sends with false, ends here with no playback.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (autoplay) {
                        // When the service is already bound it gets the playlist first, so the
                        // TRACK_INDEX in the PLAY intent refers to this playlist; if it is not
                        // bound, the intent alone starts the service and bindAudioService connects
                        // afterwards.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.applyPlaylist();
                            activity.audioService.setPlayRequested(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);
                        activity.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                int index = activity.playlist != null ? activity.playlist.indexOfUri(url) : -1;
                if (index != -1) {
                    String msg = activity.getString(R.string.downloaded_file_deleted);
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only the cache's own data file triggers expansion; LOADED for any other file name
            // changes nothing.
            if (fileName != null && fileName.equals("Podcast3902_cache.dat")) {
                // The task is stored on the activity so the activity's onStop can cancel it.
                activity.expandTask = new PlaylistExpandTask(activity);
                if (activity.expandTask != null) {

                    activity.expandTask.execute();
                }
                BaseAdapter ba = (BaseAdapter) activity.getListAdapter();
                if (ba != null) {
                    ba.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            // A null or empty message shows no toast.
            if (error != null && error.length() > 0) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
