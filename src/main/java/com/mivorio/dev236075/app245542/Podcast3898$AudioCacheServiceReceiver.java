/*
 * Reacts to broadcasts from the audio cache service for the owning list activity, and reads and
 * writes that activity's fields directly. A status change only redraws the list. A finished or
 * already-cached download of a track in the shown playlist can start playback of that track when
 * the broadcast asks for autoplay. A deletion of a listed track shows a notice, a load of the
 * activity's own cache file starts a playlist load task and redraws, and an error shows its
 * message; any other action has no effect.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3898$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose adapter, playlist, services and load task each branch uses; it is set
     * once in the constructor.
     */
    final Podcast3898 activity;

    public Podcast3898$AudioCacheServiceReceiver(Podcast3898 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the row views depend on cache status, so redrawing the adapter is enough. A null
        // adapter means the list has not been built yet, and the broadcast is then dropped.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }

        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String trackUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // A missing or empty source URI is ignored. The URI is matched against the activity's
            // playlist, and with no playlist the index stays -1, so a download of a track that is
            // not in the shown list never starts playback here.
            if (trackUrl != null && trackUrl.length() > 0) {
                int index;
                Playlist activePlaylist = activity.playlist;
                if (activePlaylist != null) {
                    index = activePlaylist.indexOfUri(trackUrl);
                } else {
                    index = -1;
                }
                if (index != -1) {
                    // AUTOPLAY defaults to false, so a plain download only changes the cache. When
                    // it is set and the player service is bound, the service gets this playlist
                    // and is marked to start playing before the play intent for the matched index
                    // is sent. The intent is sent even without a bound service, and
                    // bindPlayerService then asks for the connection.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (autoplay) {
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.prepare();
                            activity.audioService.setStartPlaying(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);
                        activity.bindPlayerService();
                    }
                }
            }

        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String deletedUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (deletedUrl != null && deletedUrl.length() > 0) {
                Playlist activePlaylist = activity.playlist;
                // The notice appears only when the deleted file belongs to a track in the shown
                // playlist.
                if (activePlaylist != null && activePlaylist.indexOfUri(deletedUrl) != -1) {
                    Toast.makeText(activity,
                            R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG).show();
                }
            }

        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only a load of this activity's own cache file triggers a playlist reload and redraw;
            // loads for other file names are ignored.
            if (filename != null && filename.equals("Podcast3898_cache.dat")) {
                activity.playlistLoadTask = new PlaylistLoadTask(activity);
                if (activity.playlistLoadTask != null) {
                    activity.playlistLoadTask.execute();
                }
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }

        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            // A null or empty error message shows nothing.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
