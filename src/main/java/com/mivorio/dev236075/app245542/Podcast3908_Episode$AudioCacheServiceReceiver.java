/*
 * Listens for audio-cache broadcasts and mirrors them onto the episode screen it was built with.
 * Each branch compares the broadcast's source URI with the episode's getCurrentUri(), so events
 * about other tracks are ignored. It then updates the status text, the shared download progress
 * bar and the download menu items through the episode's package-visible fields and methods. When a
 * finished or already-cached download carries the autoplay flag, it records the playing state and
 * position in the cache service and starts AudioService with a PLAY intent for the shown track.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3908_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views, service references and track index every branch reads and changes;
     * it is fixed when the receiver is built.
     */
    final Podcast3908_Episode episode;


    public Podcast3908_Episode$AudioCacheServiceReceiver(Podcast3908_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        // LOADED is the only branch keyed on a file name rather than a track URI: it reacts only
        // to the same cache file name the activity saves in onStop, and only the menu needs
        // refreshing because cached states may have changed for the shown track.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (filename != null) {
                if (filename.equals("Podcast3908_cache.dat")) {
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // Null and empty URIs are rejected before comparing, because getCurrentUri() returns
            // an empty string when no track is shown and an empty extra would otherwise match that
            // case.
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    // The bar is looked up lazily and kept on the episode, where the downloader
                    // receiver uses the same field; if the layout has no such view it stays null
                    // and hiding it is skipped.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuVisibility();

                    // AUTOPLAY defaults to false, so a broadcast without it takes the else branch
                    // and only marks the track DOWNLOADED.
                    if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

                        episode.setStatusText(CacheStatus.PLAYING);


                        if (fromUri != null) {
                            if (episode.audioCacheService != null && episode.playlist != null) {

                                // -1 means no known position: it stays -1 while audioService is
                                // unbound, and then setState is used instead of setStateAt, so no
                                // position is stored with the state.
                                int seekTo = -1;

                                if (episode.audioService != null) {
                                    seekTo = episode.audioService.getPosition();
                                }


                                if (seekTo != -1) {
                                    episode.audioCacheService.setStateAt(fromUri, seekTo, CacheStatus.PLAYING);
                                } else {
                                    episode.audioCacheService.setState(fromUri, CacheStatus.PLAYING);
                                }
                            }
                        }


                        // Player type 2 is the type the activity binds with in onStart, and the
                        // only type AudioServiceReceiver applies state changes for, so later
                        // STATE_CHANGED broadcasts for this playback reach the screen.
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrackIndex);
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        // startAudioService also binds the service if it is not yet bound, so the
                        // activity gets the service reference once playback has started.
                        episode.startAudioService(playIntent);
                    } else {

                        episode.setStatusText(CacheStatus.DOWNLOADED);


                        if (fromUri != null) {
                            if (episode.audioCacheService != null && episode.playlist != null) {

                                // Same position lookup as the autoplay branch: a bound service's
                                // position is stored together with the DOWNLOADED state.
                                int seekTo = -1;
                                if (episode.audioService != null) {
                                    seekTo = episode.audioService.getPosition();
                                }

                                if (seekTo != -1) {
                                    episode.audioCacheService.setStateAt(fromUri, seekTo, CacheStatus.DOWNLOADED);
                                } else {
                                    episode.audioCacheService.setState(fromUri, CacheStatus.DOWNLOADED);
                                }
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    episode.setStatusMessage(context.getString(R.string.status_deleted));
                    if (episode.handler != null) {
                        // The deleted message stays on the status line for now;
                        // CacheReceiverRunnable is posted to run 4500 ms later on the activity's
                        // main-thread handler.
                        episode.handler.postDelayed(new CacheReceiverRunnable(this), 4500);
                    }

                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    episode.setStatusText(CacheStatus.CANCELLED);
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (fromUri.equals(episode.getCurrentUri())) {
                    String message = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    // A non-empty ERROR_MESSAGE is formatted into the error string; a missing or
                    // empty one falls back to the generic ERROR label.
                    if (message != null && message.length() > 0) {
                        episode.setStatusMessage(context.getString(R.string.error_message, message));
                    } else {
                        episode.setStatusText(CacheStatus.ERROR);
                    }
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Unlike the other branches, the track URI comes from the FILE extra, not FROM_URI.
            String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            if (fileUri != null && fileUri.length() > 0) {
                if (fileUri.equals(episode.getCurrentUri())) {
                    String statusName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                    if (statusName != null) {
                        // STATUS must be the exact name of a CacheStatus constant; any other text
                        // makes valueOf throw IllegalArgumentException out of onReceive.
                        CacheStatus status = CacheStatus.valueOf(statusName);

                        episode.setStatusText(status);
                        episode.updateMenuVisibility();
                    }
                }
            }
        }
    }
}
