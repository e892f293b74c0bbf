/*
 * Relays cache-service broadcasts to the episode screen it was built with, and acts only when a
 * broadcast names that screen's current track. The action string picks one branch. That branch
 * compares the url extra (or file name) with episode.getCurrentUri() and, on a match, updates the
 * status text, the download progress bar and the options menu through the episode's package-level
 * and static methods. A finished or already-cached download can also start playback: the PLAYING
 * status is recorded in the cache and a PLAY intent goes to the audio service. Apart from the
 * episode reference the receiver keeps no state, so every decision is read fresh from the episode
 * at delivery time.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3905_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Screen whose views, cache reference and handler every branch reads and updates; it is set
     * once in the constructor and never replaced.
     */
    final Podcast3905_Episode episode;

    public Podcast3905_Episode$AudioCacheServiceReceiver(Podcast3905_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches no branch, because each test calls equals on the literal rather
        // than on the action, so such an intent is ignored.
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            final String filename =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only a load of this screen's own cache file refreshes the menu; loads of any other
            // file name, or a missing FILENAME extra, leave the screen alone.
            if (filename != null && filename.equals("Podcast3905_cache.dat")) {
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING"
            .equals(action)) {
            final String url =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // An empty url is rejected before the comparison because getCurrentUri returns an
            // empty string when no track is shown, and two empty strings would otherwise count as
            // a match.
            if (url != null && url.length() > 0) {
                final String currentUri = episode.getCurrentUri();
                if (url.equals(currentUri)) {
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED"
            .equals(action) ||
            "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE"
                .equals(action)) {
            final String url =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (url != null && url.length() > 0) {
                final String currentUri = episode.getCurrentUri();
                if (url.equals(currentUri)) {
                    // The download is over, so the progress bar is hidden first; the menu is then
                    // recomputed so the download and cancel entries reflect the finished file.
                    Podcast3905_Episode.hideDownloadProgress(episode);
                    episode.updateMenuItems();
                    // AUTOPLAY defaults to false, so a broadcast without the extra takes the else
                    // branch and only shows and records DOWNLOADED.
                    final boolean autoPlay = intent.getBooleanExtra(
                        "com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        final Intent playIntent = new Intent(
                            "com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                            episode.getApplicationContext(), AudioService.class);
                        // The status is shown and stored before the service is started;
                        // storeStatus records it with the service's playback position when a
                        // service is bound, and without a position otherwise.
                        Podcast3905_Episode.showStatus(episode, CacheStatus.PLAYING);
                        Podcast3905_Episode.storeStatus(episode, url, CacheStatus.PLAYING);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX",
                            episode.trackIndex);
                        // Player type 2 is the value the audio receiver requires before it applies
                        // a state change to this screen.
                        playIntent.putExtra(
                            "com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        // startPlayback always sends the intent with startService and binds only
                        // when the service is not yet bound.
                        Podcast3905_Episode.startPlayback(episode, playIntent);
                    } else {
                        Podcast3905_Episode.showStatus(episode, CacheStatus.DOWNLOADED);
                        Podcast3905_Episode.storeStatus(episode, url, CacheStatus.DOWNLOADED);
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED"
            .equals(action)) {
            final String url =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(episode.getCurrentUri())) {
                // Deletion shows a fixed string rather than a CacheStatus label, and the runnable
                // posted on the episode's handler runs 4500 ms later.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    episode.handler.postDelayed(new EpisodeStateUpdater3(this), 4500);
                }
                Toast.makeText(
                    episode, context.getString(R.string.downloaded_file_deleted),
                    Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED"
            .equals(action)) {
            final String url =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(episode.getCurrentUri())) {
                Podcast3905_Episode.showStatus(episode, CacheStatus.CANCELLED);
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            final String url =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (url != null && url.length() > 0 && url.equals(episode.getCurrentUri())) {
                // A non-empty message from the broadcast is formatted into the error_message
                // string; a missing or empty one falls back to the generic ERROR label.
                final String errorMessage = intent.getStringExtra(
                    "com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText(
                        context.getString(R.string.error_message, errorMessage));
                } else {
                    Podcast3905_Episode.showStatus(episode, CacheStatus.ERROR);
                }
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE"
            .equals(action)) {
            // Unlike the other branches, this one reads the url from the FILE extra, not FROM_URI.
            final String url =
                intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            if (url != null && url.length() > 0 && url.equals(episode.getCurrentUri())) {
                final String statusText =
                    intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                if (statusText != null) {
                    // The STATUS extra must be the exact name of a CacheStatus constant, e.g.
                    // "DOWNLOADING" maps to CacheStatus.DOWNLOADING; an unknown name makes valueOf
                    // throw IllegalArgumentException.
                    final CacheStatus status = CacheStatus.valueOf(statusText);
                    Podcast3905_Episode.showStatus(episode, status);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
