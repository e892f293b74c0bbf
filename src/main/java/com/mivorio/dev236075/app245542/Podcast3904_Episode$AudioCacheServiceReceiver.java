/*
 * Reacts to audio cache service broadcasts for one episode screen. Apart from LOADED, which
 * matches on a cache file name, each action is acted on only when a non-empty URI extra equals the
 * screen's current track URL. That extra is FROM_URI for most actions and FILE for STATUS_CHANGE,
 * so events for other episodes never touch this screen. Matching events update the status label,
 * the download bar, the stored cache state and the options menu. A finished download flagged for
 * autoplay starts playback through the audio service.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3904_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen this receiver reads and updates, fixed at construction. Each call goes through
     * its package-level members or its static bridges.
     */
    final Podcast3904_Episode episode;

    public Podcast3904_Episode$AudioCacheServiceReceiver(Podcast3904_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // LOADED matches on a file name, not a URL. This is the same name onStop saves the cache
        // under, so only loading this screen's cache refreshes the menu.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (filename != null && filename.equals("Podcast3904_cache.dat")) {
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // getCurrentUrl returns an empty string when no track is loaded, so the length check
            // keeps an empty extra from matching that case.
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
                // The file is complete, so the download bar is hidden first. updateMenuItems then
                // swaps the download entry for delete, because the cache now reports the URL as
                // ready.
                Podcast3904_Episode.resetDownloadProgress(episode);
                episode.updateMenuItems();
                // A missing extra reads as false, so only downloads started with the autoplay flag
                // go on to play.
                boolean play = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                if (play) {
                    // The status is shown and stored as PLAYING before the service is asked to
                    // play.
                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    Podcast3904_Episode.showCacheStatus(episode, CacheStatus.PLAYING);
                    // When a service is bound, the state is stored at the service's current
                    // position. Otherwise it is stored without one.
                    Podcast3904_Episode.storeCacheStatus(episode, uri, CacheStatus.PLAYING);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
                    // Player type 2 is the value AudioServiceReceiver requires before it applies
                    // player state changes to this screen.
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    // If the audio service is not yet bound, this starts it and binds it.
                    // Otherwise it starts it and refreshes the progress at once.
                    Podcast3904_Episode.startPlayback(episode, playIntent);
                }
                else {
                    Podcast3904_Episode.showCacheStatus(episode, CacheStatus.DOWNLOADED);
                    Podcast3904_Episode.storeCacheStatus(episode, uri, CacheStatus.DOWNLOADED);
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // handler was created with the activity, so the runnable runs on the main
                    // thread 4500 ms later. It is built from this receiver.
                    episode.handler.postDelayed(new PlaybackStateRunnable(this), 4500L);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
                Podcast3904_Episode.showCacheStatus(episode, CacheStatus.CANCELLED);
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A missing or empty message falls back to the generic ERROR label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else {
                    Podcast3904_Episode.showCacheStatus(episode, CacheStatus.ERROR);
                }
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            {
                // STATUS_CHANGE carries its URL in the FILE extra, not FROM_URI.
                String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
                if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUrl())) {
                    String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                    if (stateName != null) {
                        // valueOf throws IllegalArgumentException for any name that is not a
                        // CacheStatus constant, so senders must use the exact enum names.
                        CacheStatus status = CacheStatus.valueOf(stateName);
                        Podcast3904_Episode.showCacheStatus(episode, status);
                        episode.updateMenuItems();
                    }
                }
            }
        }
    }
}
