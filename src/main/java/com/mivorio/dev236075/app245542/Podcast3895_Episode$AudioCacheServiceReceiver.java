/*
 * Turns cache-service broadcasts into updates on the owning Podcast3895_Episode screen. Most
 * branches compare the URI in the broadcast with the episode's getCurrentUri, so events about
 * other episodes change nothing on screen. Matching events refresh the status text, the download
 * progress bar and the options-menu visibility. A DOWNLOADED or ALREADY_IN_CACHE broadcast that
 * carries the autoplay extra also records PLAYING in the cache service and starts the audio
 * service on the shown track. The receiver reads and writes the activity's package-visible fields
 * directly, so it depends on the activity being alive while it is registered.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3895_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views, services and track index every branch reads or changes; set once
     * by the constructor and not replaced.
     */
    final Podcast3895_Episode episode;

    public Podcast3895_Episode$AudioCacheServiceReceiver(Podcast3895_Episode activity) {
        episode = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // The name matches the file that onStop passes to saveCache, so only loads of this
            // screen's cache file refresh the menu.
            if (filename != null && filename.equals("Podcast3895_cache.dat")) {
                episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // getCurrentUri returns "" when no track is loaded, and the length check stops an
            // empty extra from matching that empty URI.
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
                episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
            || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
                // The progress bar is looked up on first use and kept in the activity field, the
                // same way FileDownloaderReceiver does it; if the layout has no such view, hiding
                // it is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuVisibility();

                // The extra defaults to false, so a broadcast without it only marks the episode as
                // downloaded and does not start playback.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                if (autoplay) {
                    // Start playback
                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.showStatus(CacheStatus.PLAYING);
                    if (uri != null && episode.cacheService != null && episode.playlist != null) {
                        // With a bound player, its current position is stored together with the
                        // new status; -1 stands for no player, and then only the status is
                        // written. The DOWNLOADED branch below follows the same rule.
                        int seekTo = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
                        if (seekTo != -1) {
                            episode.cacheService.setPositionAndStatus(uri, seekTo, CacheStatus.PLAYING);
                        } else {
                            episode.cacheService.setStatus(uri, CacheStatus.PLAYING);
                        }
                    }
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrackIndex);
                    // The same player type value that AudioServiceReceiver requires before it
                    // applies STATE_CHANGED broadcasts to this screen.
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    // startAudioService binds to the player if the activity is not bound yet; if
                    // it is already bound, it resyncs the seek bar and play buttons instead.
                    episode.startAudioService(playIntent);
                } else {
                    episode.showStatus(CacheStatus.DOWNLOADED);
                    if (uri != null && episode.cacheService != null && episode.playlist != null) {
                        int seekTo = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
                        if (seekTo != -1) {
                            episode.cacheService.setPositionAndStatus(uri, seekTo, CacheStatus.DOWNLOADED);
                        } else {
                            episode.cacheService.setStatus(uri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
                episode.showStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // The Runnable is handed this receiver and runs 4500 ms, about 4.5 seconds,
                    // after the deleted status text appears.
                    episode.handler.postDelayed(new ReceiverStateRunnable2(this), 4500L);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
                episode.showStatus(CacheStatus.CANCELLED);
                episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
                String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    // A non-empty message is inserted into the error_message string; a missing or
                    // empty message falls back to the generic ERROR label.
                    episode.showStatusText(context.getString(R.string.error_message, message));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Unlike the other branches, this one reads the URI from the FILE extra rather than
            // FROM_URI.
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
                String status = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                if (status != null) {
                    // Enum.valueOf throws IllegalArgumentException for a name that no CacheStatus
                    // constant has, and nothing here catches it.
                    CacheStatus cacheStatus = CacheStatus.valueOf(status);
                    episode.showStatus(cacheStatus);
                    episode.updateMenuVisibility();
                }
            }
        }
    }

} // class Podcast3895_Episode$AudioCacheServiceReceiver
