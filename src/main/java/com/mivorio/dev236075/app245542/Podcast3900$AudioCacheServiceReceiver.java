/*
 * Listens for audio cache service broadcasts and turns them into visible effects on the podcast
 * activity. A status change redraws the list. A finished download, or a file already in the cache,
 * can start playback when the request asked for AUTOPLAY. Loading this activity's cache file
 * starts a cache sync task. A deleted file or an error shows a toast, and a cancel does nothing.
 * All of its work reads or changes fields of the activity it was built with.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3900$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose adapter, playlist and audio service this receiver reads and changes. It is
     * set once in the constructor and used for as long as the receiver stays registered, which
     * runs from onStart to onStop.
     */
    final Podcast3900 podcast;

    public Podcast3900$AudioCacheServiceReceiver(Podcast3900 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any change in a file's cache state only redraws the rows, so each row reads its cache
        // status from the adapter again.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (!("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
            // Reached only for actions other than STATUS_CHANGE, DOWNLOADED and ALREADY_IN_CACHE.
            // Those two finished-file actions go to the final else branch instead.
            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (podcast.playlist != null) {
                        // Warns only when the deleted URI is in this activity's playlist, matched
                        // with indexOf on the URI string. Deletions of any other URI pass
                        // silently.
                        if (podcast.playlist.indexOf(uri) != -1) {
                            Toast.makeText(podcast, R.string.downloaded_file_deleted, 1).show();
                        }
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
                String name = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
                // Only a load of this activity's own cache file starts a resync; other cache files
                // reported by the same service are ignored.
                if (name != null && name.equals("Podcast3900_cache.dat")) {
                    // Each LOADED broadcast stores a fresh sync task in the activity, and onStop
                    // cancels whatever task is stored there.
                    podcast.cacheLoadTask = new CacheSyncTask4(podcast);
                    if (podcast.cacheLoadTask != null) {
                        podcast.cacheLoadTask.execute(new Void[0]);
                    }
                    BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
                // CANCELLED stops at the negated test and takes no action. ERROR shows a toast
                // only when its message is non-empty.
                if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Toast.makeText(podcast, errorMessage, 1).show();
                    }
                }
            }
        } else {
            // DOWNLOADED and ALREADY_IN_CACHE both arrive here, so a cached file and a newly
            // downloaded one are treated the same way.
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                int trackIndex = podcast.playlist != null ? podcast.playlist.indexOf(fromUri) : -1;
                // AUTOPLAY defaults to false, so a plain download never starts playback. A URI
                // that is not in the playlist gives index -1 and is also skipped.
                if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
                    // Syncs the service with the activity's playlist before the play intent is
                    // sent, so the track index below refers to the same list.
                    if (podcast.audioService != null) {
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.updatePlaylist();
                        podcast.audioService.setUserRequested(true);
                    }
                    Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, podcast, AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    podcast.startService(serviceIntent);
                    // Binds to the audio service unless it is already bound or binding, so the
                    // activity gets its service reference after playback has started.
                    podcast.startAudioService();
                }
            }
        }
    }
}
