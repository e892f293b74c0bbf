/*
 * Relays audio cache service broadcasts to the Podcast3906 activity it was built with, and chooses
 * what to do from the intent action. Status and load broadcasts refresh the list adapter so the
 * row icons redraw. A LOADED broadcast for the activity's cache file also starts a cache sync
 * first. Download and already-in-cache broadcasts share one path that may start playback of the
 * matching playlist track. Delete and error broadcasts only show toasts. The receiver reads and
 * writes the activity's playlist, audioService and list adapter directly, so its effects depend on
 * what the activity holds when a broadcast arrives.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receive intents broadcast by the audio cache service.
 */
public class Podcast3906$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields this receiver reads and updates. It is set once in the constructor
     * and never replaced.
     */
    final Podcast3906 podcast;

    public Podcast3906$AudioCacheServiceReceiver(final Podcast3906 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentName = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(intentName)) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(intentName)) {
            handleDownloadBroadcast(intent, intentName);
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentName)) {
            handleDownloadBroadcast(intent, intentName);
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(intentName)) {
            // A deletion toast appears only when the deleted URI belongs to the current playlist.
            // Missing or empty URIs are ignored, and so are URIs from other playlists.
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (podcast.playlist != null && podcast.playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(intentName)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only the activity's own cache file triggers a sync and an icon refresh. A LOADED
            // broadcast for any other filename, or with no filename, is ignored.
            if (filename != null && filename.equals(Podcast3906.CACHE_FILE_NAME)) {
                podcast.startCacheSync();

                // Get the list adapter, and notify the list that the data set has changed. This
                // will cause the list to update the cache icons.
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(intentName)) {
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(intentName)) {
            String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
            if (message != null && message.length() > 0) {
                Toast.makeText(podcast, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void handleDownloadBroadcast(Intent intent, String intentName) {
        String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
            // The index is -1 when there is no playlist or the URI is not in it, and then nothing
            // happens. For example, a URI at position 3 yields index 3, which becomes the
            // TRACK_INDEX sent to the service.
            int index = (podcast.playlist != null) ? podcast.playlist.indexOfUri(fromUri) : -1;
            if (index != -1) {
                if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
                    // When the service is bound, it is pointed at this playlist before the PLAY
                    // intent goes out, so the track index refers to the same list.
                    if (podcast.audioService != null) {
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.syncPlaylist();
                        podcast.audioService.setStartedByUser(true);
                    }

                    Intent serviceIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, podcast, AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", index);
                    serviceIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    podcast.startService(serviceIntent);

                    // Binds the activity to the audio service unless it is already bound or a bind
                    // is in progress, so later broadcasts and calls can reach a live audioService.
                    podcast.startAudioService();
                }
            }
        }
    }
}
