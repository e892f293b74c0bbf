/*
 * Turns the audio cache service's broadcasts into updates on the Podcast3930 screen it was built
 * with. A status change redraws the list. A finished or already-cached download of a track in the
 * activity's playlist can start playback. Deleting such a track shows a toast, loading the cache
 * data file starts a row rescan, and an error message is toasted. onStart registers it and onStop
 * unregisters it, so each handler reads the activity's playlist, audioService and adapter fields
 * as they stand when the broadcast arrives.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3930$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields the handlers read and write directly. Nothing here guards against
     * it having moved past onStop, which is why registration is tied to onStart and onStop.
     */
    final Podcast3930 activity;

    public Podcast3930$AudioCacheServiceReceiver(Podcast3930 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The cast assumes the list adapter is a BaseAdapter. A null adapter, before
            // refreshList has built one, is skipped.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else {
            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // FROM_URI holds the track's uri, which is matched against the playlist with
                // indexOf. An absent or empty extra ends handling without playing anything.
                String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (filename != null && filename.length() > 0) {
                    boolean autoplay = false;
                    int index = -1;

                    // Without a playlist the index stays -1, so a download for a screen whose
                    // playlist has not loaded yet does not start playback.
                    if (activity.playlist != null)
                        index = activity.playlist.indexOf(filename);

                    if (index != -1) {
                        // The default is false, so only downloads requested with AUTOPLAY true
                        // start playback. One source is the DOWNLOAD intent that
                        // onContextItemSelected builds for group 11. Otherwise the file is just
                        // left in the cache.
                        autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                        if (autoplay) {
                            // A bound service is handed this playlist first, as playTrack does, so
                            // that TRACK_INDEX counts positions in the same list. An unbound
                            // service only receives the PLAY intent.
                            if (activity.audioService != null) {
                                activity.audioService.setPlaylist(activity.playlist);
                                activity.audioService.updatePlaylist();
                                activity.audioService.setUserRequested(true);
                            }

                            // The PLAY intent both starts AudioService and carries the row to
                            // play. bindAudioService then connects only if no binding exists and
                            // none is pending.
                            Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, activity, AudioService.class);
                            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                            activity.startService(playIntent);
                            activity.bindAudioService();
                        }
                    }
                }
            } else {
                if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
                    // Only deletions of uris in this activity's playlist show the toast. Other
                    // tracks' deletions are ignored.
                    String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                    if (filename != null && filename.length() > 0)
                        if (activity.playlist != null && activity.playlist.indexOf(filename) != -1)
                            Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                } else {
                    if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
                        String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
                        // Only the load of Podcast3930_cache.dat triggers a rescan and redraw.
                        // Other cache files finishing their load change nothing here.
                        if (filename != null && filename.equals("Podcast3930_cache.dat")) {
                            // The new task replaces the reference held in cacheLoadTask, which is
                            // the one onStop cancels.
                            activity.cacheLoadTask = new CacheRefreshTask4(activity);
                            if (activity.cacheLoadTask != null)
                                activity.cacheLoadTask.execute();

                            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    } else {
                        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
                            // A null or empty message shows no toast.
                            String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                            if (message != null && message.length() > 0)
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }
}
