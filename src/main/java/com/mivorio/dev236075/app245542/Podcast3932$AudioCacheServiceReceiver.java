/*
 * Turns audio-cache broadcasts into updates of the Podcast3932 activity passed to the constructor,
 * reading and writing its playlist, audioService and loadTask fields directly. STATUS_CHANGE
 * redraws the list. A LOADED broadcast for the activity's cache file starts a new CacheStatusTask
 * and redraws the list. A DOWNLOADED or ALREADY_IN_CACHE broadcast whose URL is in the activity's
 * playlist starts that track when its AUTOPLAY extra is true. A DELETED broadcast for a playlist
 * item, or an ERROR carrying a message, shows a long toast; the activity registers this receiver
 * in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast3932$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast3932 podcast;

    public Podcast3932$AudioCacheServiceReceiver(Podcast3932 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Stays -1 when the URL extra is missing or empty or the activity has no playlist, so the
        // play and toast steps below are skipped; otherwise it takes whatever indexOfUrl returns.
        int downloadedIndex = -1;

        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (podcast.playlist != null) {
                    downloadedIndex = podcast.playlist.indexOfUrl(uri);
                }

                if (downloadedIndex != -1) {
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);

                    if (autoplay) {
                        // A bound service gets the current playlist first, so the TRACK_INDEX sent
                        // below refers to that list; when the service is not bound yet,
                        // startService still delivers the PLAY intent and bindPlayerService
                        // connects afterwards.
                        if (podcast.audioService != null) {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.updatePlaylist();
                            podcast.audioService.setShouldPlay(true);
                        }

                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                                podcast, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", downloadedIndex);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        podcast.startService(playIntent);
                        podcast.bindPlayerService();
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (podcast.playlist != null) {
                    downloadedIndex = podcast.playlist.indexOfUrl(uri);
                }

                if (downloadedIndex != -1) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");

            // equals is called on the extra after the null test, so a missing FILENAME is ignored,
            // as are LOADED broadcasts for any other file.
            if (fileName != null && fileName.equals("Podcast3932_cache.dat")) {
                // Overwrites loadTask without cancelling a task already stored there; onStop
                // cancels only the task held at that moment.
                podcast.loadTask = new CacheStatusTask(podcast);
                if (podcast.loadTask != null) {
                    podcast.loadTask.execute(new Void[0]);
                }

                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");

            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
