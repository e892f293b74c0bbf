/*
 * Relays audio cache broadcasts to the owning Podcast3933 activity, reading and writing its fields
 * directly (playlist, audioService, refreshTask) and redrawing its list. When a download finishes,
 * or the file is already cached, for a track in the activity's playlist, playback starts if the
 * broadcast asked for autoplay. Deletions and errors are shown as toasts, and a load of the
 * activity's own cache file starts a CacheRefreshTask6. The activity registers it in onStart and
 * unregisters it in onStop, so it only acts while the activity is started.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3933$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose fields this receiver reads and replaces; onReceive runs on the main
     * thread for a receiver registered this way, so those fields are touched without locking.
     */
    final Podcast3933 podcast;

    public Podcast3933$AudioCacheServiceReceiver(Podcast3933 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // A status change carries no extras that this branch reads; it only asks the adapter
            // to redraw. The adapter is null until refreshList first sets one.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // A missing or empty FROM_URI ends handling, since there is no track to match.
            if (fromUri != null && fromUri.length() > 0) {
                // -1 is the not-found value, and it is also what a null playlist leaves behind.
                int selectedTrack = -1;
                if (podcast.playlist != null) {
                    selectedTrack = podcast.playlist.indexOfUri(fromUri);
                }
                // AUTOPLAY defaults to false, so playback starts only for downloads that asked for
                // it, such as the DOWNLOAD intent the activity sends for download and play.
                if (selectedTrack != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
                    if (podcast.audioService != null) {
                        // The service is moved onto the activity's playlist before the PLAY intent
                        // is sent, so that TRACK_INDEX refers to the same list the activity
                        // searched.
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.update();
                        podcast.audioService.setActive(true);
                    }
                    Intent newIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY",
                            null, podcast, AudioService.class);
                    newIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", selectedTrack);
                    newIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    // startService delivers the PLAY command. startAudioService then binds only if
                    // the activity is neither bound nor binding, so audioService gets filled in
                    // when playback began while unbound.
                    podcast.startService(newIntent);
                    podcast.startAudioService();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                int selectedTrack = -1;
                if (podcast.playlist != null) {
                    selectedTrack = podcast.playlist.indexOfUri(fromUri);
                }
                // Deletions of uris that are not in this playlist are ignored silently.
                if (selectedTrack != -1) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFile = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only a load of this activity's own cache file triggers the rescan; loads of other
            // cache files are ignored.
            if (cacheFile != null && cacheFile.equals("Podcast3933_cache.dat")) {
                // Replaces any earlier task reference; onStop cancels whichever task is held here.
                podcast.refreshTask = new CacheRefreshTask6(podcast);
                if (podcast.refreshTask != null) {
                    podcast.refreshTask.execute();
                }
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do when a download is cancelled.
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            // A null or empty message shows nothing.
            if (message != null && message.length() > 0) {
                Toast.makeText(podcast, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
