/*
 * Listens for audio-cache broadcasts and mirrors them onto the owning episode screen. onReceive
 * picks a branch by the intent action. Except for the cache-file LOADED event, each branch acts
 * only when the URI extra equals episode.getCurrentFile(), so events about other episodes are
 * ignored. Handlers reach into the episode's package-visible fields (downloadProgress,
 * cacheService, audioService, playlist, handler, trackIndex) and call its status and menu helpers.
 * A finished or already-cached download either starts playback through AudioService or marks the
 * item downloaded, depending on the AUTOPLAY extra.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3912_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * Episode activity whose views and service references every branch reads and updates; set
         * once in the constructor.
         */
        final Podcast3912_Episode episode;

        public Podcast3912_Episode$AudioCacheServiceReceiver(Podcast3912_Episode episode) {
            this.episode = episode;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String extra;
            String action = intent.getAction();
            // LOADED is matched by file name rather than by URI. Only the Podcast3912_cache.dat
            // file that the episode's onStop saves refreshes the menu, because menu visibility is
            // computed from cached states.
            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
                if (extra != null && extra.equals("Podcast3912_cache.dat")) {
                    episode.updateMenuItems();
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                // The length check keeps an empty URI from matching, because getCurrentFile()
                // returns an empty string when no track is loaded.
                if (extra != null && extra.length() > 0 && extra.equals(episode.getCurrentFile())) {
                    episode.updateMenuItems();
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (extra != null && extra.length() > 0 && extra.equals(episode.getCurrentFile())) {
                    // The progress bar is looked up lazily and cached in the episode field. If the
                    // layout lacks it, the field stays null and the hide step is skipped.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuItems();
                    // AUTOPLAY defaults to false, so an intent without the extra only marks the
                    // item DOWNLOADED.
                    boolean play = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (play) {
                        // The play intent targets AudioService explicitly and carries the
                        // episode's own track index. startPlayerService also binds to the service
                        // if it is not bound yet.
                        Intent playService = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null,
                            episode.getApplicationContext(), AudioService.class);
                        episode.setStatusState(CacheStatus.PLAYING);
                        // The state is recorded in the cache service only when it and a playlist
                        // are both present; extra is already known to be non-null at this point.
                        if (extra != null && episode.cacheService != null && episode.playlist != null) {
                            // -1 means no position is known. With a bound audio service, its
                            // current position is stored together with the state through
                            // setStateAt, e.g. 125000 ms; otherwise only the state is set.
                            int seekPosition = -1;
                            if (episode.audioService != null) {
                                seekPosition = episode.audioService.getCurrentPosition();
                            }
                            if (seekPosition != -1) {
                                episode.cacheService.setStateAt(extra, seekPosition, CacheStatus.PLAYING);
                            } else {
                                episode.cacheService.setState(extra, CacheStatus.PLAYING);
                            }
                        }
                        playService.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
                        playService.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        episode.startPlayerService(playService);
                    } else {
                        episode.setStatusState(CacheStatus.DOWNLOADED);
                        // Same position-or-state update as the autoplay branch, but recording
                        // DOWNLOADED.
                        if (extra != null && episode.cacheService != null && episode.playlist != null) {
                            int seekPosition = -1;
                            if (episode.audioService != null) {
                                seekPosition = episode.audioService.getCurrentPosition();
                            }
                            if (seekPosition != -1) {
                                episode.cacheService.setStateAt(extra, seekPosition, CacheStatus.DOWNLOADED);
                            } else {
                                episode.cacheService.setState(extra, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (extra != null && extra.length() > 0 && extra.equals(episode.getCurrentFile())) {
                    episode.showStatus(context.getString(R.string.status_deleted));
                    if (episode.handler != null) {
                        // After 4500 ms a CacheStateUpdateRunnable2 built from this receiver runs
                        // on the episode's handler. The deleted status text stays until then.
                        episode.handler.postDelayed(new CacheStateUpdateRunnable2(this), 4500);
                    }
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),
                        Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (extra != null && extra.length() > 0 && extra.equals(episode.getCurrentFile())) {
                    episode.setStatusState(CacheStatus.CANCELLED);
                    episode.updateMenuItems();
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (extra != null && extra.length() > 0 && extra.equals(episode.getCurrentFile())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    // A non-empty error message is inserted into the error_message format string;
                    // otherwise the generic ERROR label from CacheStatus is shown.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.showStatus(context.getString(R.string.error_message, errorMessage));
                    } else {
                        episode.setStatusState(CacheStatus.ERROR);
                    }
                    episode.updateMenuItems();
                }
            } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                extra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
                if (extra != null && extra.length() > 0 && extra.equals(episode.getCurrentFile())) {
                    String newStatus = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                    if (newStatus != null) {
                        // valueOf throws IllegalArgumentException unless STATUS is the exact name
                        // of a CacheStatus constant, e.g. "downloading" in lower case would not
                        // match.
                        CacheStatus status = CacheStatus.valueOf(newStatus);
                        episode.setStatusState(status);
                        episode.updateMenuItems();
                    }
                }
            }
        }
    }
