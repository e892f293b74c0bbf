/*
 * Turns broadcasts from the audio cache service into updates of the owning Podcast3935 activity,
 * choosing the reaction by comparing the intent action with fixed strings. Status changes, and a
 * finished load of the cache data file, make the list redraw its rows; the load also starts a
 * fresh cache status task. A finished or already-cached download whose AUTOPLAY extra is true
 * hands the activity's playlist to the audio service and sends it a PLAY command for that track's
 * position. Deletions of playlist tracks and error messages are shown as toasts.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives {@link BroadcastReceiver} intents from the AudioCacheService.
 */
public class Podcast3935$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity given to the constructor; its playlist, audioService and list adapter may each
     * be null, so every use is checked first.
     */
    final Podcast3935 podcast;

    /**
     * Podcast3935.onStart creates this with itself and registers it; onStop unregisters it and
     * drops the reference.
     */
    public Podcast3935$AudioCacheServiceReceiver(Podcast3935 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Redraw the file caching status items and maybe download button
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action))  {
            // Update the cache status glyphs
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            // No adapter exists until updateList first runs, so early status broadcasts are
            // dropped.
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
                   || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

            // Start the player
            String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (null != url && url.length() > 0) {
                // Stays -1 when no playlist is loaded or the URL is not in it, so a download
                // outside the shown list never starts playback; a URL at position 3 gives 3.
                int pos = -1;
                if (null != podcast.playlist) {
                    pos = podcast.playlist.indexOfUrl(url);
                }
                if (pos != -1) {
                    // A missing AUTOPLAY extra counts as false.
                    boolean startPlayer = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (startPlayer) {

                        // Get the service ready
                        if (null != podcast.audioService) {
                            // Handing over the playlist first makes TRACK_INDEX 3 below name the
                            // track the activity found at position 3.
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.updatePlaylist();
                            podcast.audioService.setAutoPlay(true);
                        }

                        // Ask the service to play the downloaded track
                        Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                                                          podcast, AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", pos);
                        serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        // Sends PLAY; startAudioService then binds only if not already bound or
                        // binding.
                        podcast.startService(serviceIntent);

                        podcast.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {

            // Tell the user if this was something they cared about
            String url = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (null != url && url.length() > 0) {
                // Deleted URLs outside the current playlist stay silent.
                if (null != podcast.playlist && podcast.playlist.indexOfUrl(url) != -1) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {

            // We can now show actual status in the list
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // LOADED for any other file name, or none, is ignored.
            if (null != filename && filename.equals("Podcast3935_cache.dat")) {
                podcast.loadCacheStatus();

                // Update the cache status glyphs
                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do - the user already knows
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String msg = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            // A missing or empty message shows no toast.
            if (null != msg && msg.length() > 0) {
                Toast.makeText(podcast, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
