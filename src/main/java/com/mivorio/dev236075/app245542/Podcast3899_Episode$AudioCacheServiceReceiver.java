/*
 * Listens for audio-cache broadcasts and mirrors them on the episode screen it was built with.
 * Each branch reads a URI extra and compares it with the episode's getCurrentUrl before touching
 * the screen, so events for other episodes are dropped. A finished or already-cached download
 * either starts playback through startAudioService or records a DOWNLOADED state. Deletions,
 * cancellations, errors and status changes update the status text and the menu entries.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3899_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views, services and handler every branch reads and updates; it is set
     * once in the constructor.
     */
    final Podcast3899_Episode episode;

    public Podcast3899_Episode$AudioCacheServiceReceiver(Podcast3899_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // LOADED carries a file name rather than a URI, and only the cache file name that the
        // episode saves in onStop refreshes the menu.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");

            if (fileName != null && fileName.equals("Podcast3899_cache.dat")) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            // getCurrentUrl returns an empty string when no track is shown, and the non-empty
            // check keeps a missing or empty extra from matching it.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.hideDownloadProgress();
                episode.updateMenuItems();
                // AUTOPLAY defaults to false, so a broadcast without it only records the
                // DOWNLOADED state.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);

                if (autoplay) {
                    // Player type 2 is the value the episode sends with every PLAY intent, and the
                    // service receiver only applies state changes reported for that type. The
                    // track index is the one on screen, and startAudioService binds to the service
                    // if the screen is not yet bound.
                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.showStatus(CacheStatus.PLAYING);  // Pre-configure while buffering
                    // saveCacheState stores the playback position together with the state while
                    // the audio service is bound, and the state alone otherwise.
                    episode.saveCacheState(fromUri, CacheStatus.PLAYING);

                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex); 
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    episode.startAudioService(playIntent);
                } else {
                    episode.showStatus(CacheStatus.DOWNLOADED);
                    episode.saveCacheState(fromUri, CacheStatus.DOWNLOADED);
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                // The deleted text stays for 4500 ms, after which CacheStateRunnable3 runs on the
                // episode's handler; the toast appears at once.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    episode.handler.postDelayed(new CacheStateRunnable3(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.showStatus(CacheStatus.CANCELLED);
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");

                // A non-empty message from the broadcast is shown in place of the generic ERROR
                // label.
                if (errorMsg != null && errorMsg.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorMsg));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE names the episode in its FILE extra instead of FROM_URI.
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");

            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                String strStatus = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                if (strStatus != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a CacheStatus
                    // constant; a missing STATUS extra leaves the screen unchanged.
                    CacheStatus status = CacheStatus.valueOf(strStatus);
                    episode.showStatus(status);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
