/*
 * Receives broadcasts from the audio cache and refreshes the owning episode screen when they
 * concern the episode it is showing. Every branch except LOADED compares the FROM_URI or FILE
 * extra with episode.getCurrentFileUrl(), so events for other files are ignored. LOADED instead
 * matches the cache file name that the activity saves in onStop. The receiver reads and writes the
 * activity's package-private fields directly (downloadProgress, cacheService, audioService,
 * playlist, handler), so what it can do depends on which services the activity has bound at that
 * moment.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3906_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service references this receiver updates; it is set once in the
     * constructor and never replaced.
     */
    final Podcast3906_Episode episode;

    public Podcast3906_Episode$AudioCacheServiceReceiver(Podcast3906_Episode podcast3906_Episode) {
        super();
        episode = podcast3906_Episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fromUri;
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only the cache file named Podcast3906_cache.dat triggers a refresh, which is the
            // name onStop passes to saveCache; a missing extra is skipped.
            if (fileName != null && fileName.equals("Podcast3906_cache.dat")) {
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // A missing or empty URI never matches. getCurrentFileUrl() returns "" when no item is
            // shown, so the length check also keeps an empty extra from matching that empty
            // result.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
                // The bar is looked up on first use and kept in the activity field; if the layout
                // has no such view it stays null and hiding is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
                // AUTOPLAY comes from the download request, for example the download-and-play
                // context item sends true when the cache is unbound; a missing extra counts as
                // false.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                if (autoplay) {
                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.updateStatusText(CacheStatus.PLAYING);
                    // The cache state is recorded only when the cache service is bound and a
                    // playlist exists; fromUri is already known to be non-null here.
                    if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
                        // Without an audio service the value -1 is used, and -1 from either source
                        // selects setState, which records no position, instead of setStateAt.
                        int positionInFile = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (positionInFile != -1) {
                            episode.cacheService.setStateAt(fromUri, positionInFile, CacheStatus.PLAYING);
                        } else {
                            episode.cacheService.setState(fromUri, CacheStatus.PLAYING);
                        }
                    }
                    // Playback uses the screen's current track index and the PLAYER_TYPE value 2
                    // that playTrack sends and AudioServiceReceiver accepts.
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    episode.startAudioService(playIntent);
                    // Returning here keeps the DOWNLOADED status set below from overwriting
                    // PLAYING.
                    return;
                }
                episode.updateStatusText(CacheStatus.DOWNLOADED);
                if (fromUri != null && episode.cacheService != null && episode.playlist != null) {
                    int positionInFile = episode.audioService != null ? episode.audioService.getPosition() : -1;
                    if (positionInFile != -1) {
                        episode.cacheService.setStateAt(fromUri, positionInFile, CacheStatus.DOWNLOADED);
                    } else {
                        episode.cacheService.setState(fromUri, CacheStatus.DOWNLOADED);
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // postDelayed takes milliseconds, so EpisodeStateUpdater4 runs 4.5 s later on
                    // the activity's handler, after the deleted notice has been shown.
                    episode.handler.postDelayed(new EpisodeStateUpdater4(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
                episode.updateStatusText(CacheStatus.CANCELLED);
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUrl())) {
                String exceptionMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A missing or empty message falls back to the generic ERROR label; otherwise the
                // message is inserted into the error_message format string.
                if (exceptionMessage == null || exceptionMessage.length() <= 0) {
                    episode.updateStatusText(CacheStatus.ERROR);
                } else {
                    episode.setStatusText(context.getString(R.string.error_message, exceptionMessage));
                }
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // This action names the file with the FILE extra instead of FROM_URI.
            String fileUrl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFileUrl())) {
                String statusValue = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                if (statusValue != null) {
                    // STATUS must be the exact name of a CacheStatus constant; Enum.valueOf throws
                    // IllegalArgumentException for any other text. A null STATUS is skipped before
                    // this point.
                    CacheStatus status = CacheStatus.valueOf(statusValue);
                    episode.updateStatusText(status);
                    episode.updateDownloadItems();
                }
            }
        }
    }
}
