/*
 * Reacts to audio-cache broadcasts for one Podcast3929_Episode. It changes the screen only when
 * the intent's URI extra equals the episode's current track URL. Each action branch reads that
 * extra and compares it with getCurrentUrl(). It then updates the status line, the download
 * progress bar and the download menu through the episode's package-visible fields and methods. A
 * finished or already-cached download also records a PLAYING or DOWNLOADED state in the cache
 * service. When the AUTOPLAY extra is set, it sends a PLAY intent to AudioService for the current
 * track. The episode registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3929_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch reads and writes.
     */
    final Podcast3929_Episode episode;

    public Podcast3929_Episode$AudioCacheServiceReceiver(Podcast3929_Episode episode)
    {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            // A null or empty URI never matches, so broadcasts without a URI, or for another
            // track, leave the screen untouched.
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    episode.updateDownloadMenu();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)) {
            // A completed download and a file already in the cache are handled the same way. The
            // progress bar is hidden and the menu refreshed, then playback starts or DOWNLOADED is
            // shown.
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    // The progress bar is looked up lazily and kept in the episode's field. If the
                    // layout lacks it, the field stays null and hiding is skipped.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }

                    // Update the menu
                    episode.updateDownloadMenu();

                    // AUTOPLAY defaults to false, so an intent without it only marks the item
                    // DOWNLOADED.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        Intent intentPlay = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(),
                                AudioService.class);
                        // PLAYING is shown before startAudioService is called.
                        episode.showCacheStatus(CacheStatus.PLAYING);

                        if (episode.audioCacheService != null && episode.playlist != null) {
                            // -1 stands for no known position. With no bound AudioService, or when
                            // it reports -1, the state is stored with setState alone. Otherwise
                            // setStateAt also stores the service's current position, e.g. 42000
                            // from getPosition.
                            int currentPosition = -1;
                            if (episode.audioService != null) {
                                currentPosition = episode.audioService.getPosition();
                            }
                            if (currentPosition != -1) {
                                episode.audioCacheService.setStateAt(fromUri, currentPosition, CacheStatus.PLAYING);
                            }
                            else {
                                episode.audioCacheService.setState(fromUri, CacheStatus.PLAYING);
                            }
                        }
                        // The track index and player type 2 match what playTrack sends and what
                        // the service receiver checks for.
                        intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
                        intentPlay.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);

                        // startAudioService starts the service and binds it when not yet bound;
                        // otherwise it refreshes the playback UI.
                        episode.startAudioService(intentPlay);
                    }
                    else {
                        // Without autoplay the same state bookkeeping runs, with DOWNLOADED in
                        // place of PLAYING.
                        episode.showCacheStatus(CacheStatus.DOWNLOADED);

                        if (episode.audioCacheService != null && episode.playlist != null) {
                            int currentPosition = -1;
                            if (episode.audioService != null) {
                                currentPosition = episode.audioService.getPosition();
                            }
                            if (currentPosition != -1) {
                                episode.audioCacheService.setStateAt(fromUri, currentPosition, CacheStatus.DOWNLOADED);
                            }
                            else {
                                episode.audioCacheService.setState(fromUri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    // Shows the deleted text, posts EpisodeStateUpdater2 to the episode's UI
                    // handler 4500 ms later, and also shows a long toast.
                    episode.showStatusText(context.getString(R.string.status_deleted));
                    if (episode.uiHandler != null) {
                        episode.uiHandler.postDelayed(new EpisodeStateUpdater2(this), 4500L);
                    }
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE carries the URL in the FILE extra rather than FROM_URI. The new status
            // is the name of a CacheStatus constant.
            String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");

            if (file != null && file.length() > 0) {
                if (file.equals(episode.getCurrentUrl())) {
                    String statusText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");

                    if (statusText != null) {
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // CacheStatus constant; a null STATUS is skipped just above.
                        CacheStatus status = CacheStatus.valueOf(statusText);
                        episode.showCacheStatus(status);
                        episode.updateDownloadMenu();
                    }
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    episode.showCacheStatus(CacheStatus.CANCELLED);

                    episode.updateDownloadMenu();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    // A non-empty ERROR_MESSAGE is shown through the error_message format string;
                    // otherwise the generic ERROR label is shown.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.showStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else {
                        episode.showCacheStatus(CacheStatus.ERROR);
                    }

                    episode.updateDownloadMenu();
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            // LOADED is matched by file name instead of URI. Only the episode cache file, the name
            // onStop saves to, triggers a menu refresh.
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");

            if (filename != null && filename.equals("Podcast3929_cache.dat")) {
                episode.updateDownloadMenu();
            }
        }
    }
}
