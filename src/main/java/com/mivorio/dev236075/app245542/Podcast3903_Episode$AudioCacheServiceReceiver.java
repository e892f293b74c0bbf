/*
 * Keeps the episode screen's status line, download bar and menu items in step with broadcasts from
 * the audio cache, for the episode it was built with. Every branch except the cache-file load acts
 * only when the broadcast names the episode's current URI, so events for other tracks pass by. A
 * finished or already-cached download hides the bar and records a state in the cache service. With
 * the autoplay flag, that state is PLAYING and the audio service is started for the current track
 * index; without it, the state is DOWNLOADED. The receiver reads and writes the episode's
 * package-private fields directly rather than keeping its own state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3903_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields, views and helper methods every branch uses; fixed for the receiver's
     * whole life.
     */
    final Podcast3903_Episode episode;

    public Podcast3903_Episode$AudioCacheServiceReceiver(Podcast3903_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no action matches no branch, because every comparison calls equals on the
        // constant with the action as argument.
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only a load of the episode's own cache file refreshes the menu. This is the same
            // file name that onStop asks the cache to save. A missing extra fails the null check
            // instead of throwing.
            if (fileName != null && fileName.equals("Podcast3903_cache.dat")) {
                episode.updateMenuVisibility();
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUrlText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // Empty or missing URIs are dropped before the comparison. getCurrentUri returns an
            // empty string when no item is shown, so without this check an empty extra would match
            // that case.
            if (fromUrlText != null && fromUrlText.length() > 0) {
                if (fromUrlText.equals(episode.getCurrentUri())) {
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUrlText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUrlText != null && fromUrlText.length() > 0) {
                if (fromUrlText.equals(episode.getCurrentUri())) {
                    // The bar is looked up once and cached on the episode; if the layout has no
                    // such view, hiding is skipped rather than failing.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }
                    episode.updateMenuVisibility();

                    // The extra defaults to false, so a broadcast that does not carry it takes the
                    // downloaded branch below.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (autoplay) {
                        // The play intent is built first, but it is only sent at the end of this
                        // branch, after the cache state has been updated.
                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                        episode.showStatus(CacheStatus.PLAYING);
                        String uri = fromUrlText;
                        if (uri != null) {
                            if (episode.audioCacheService != null) {
                                if (episode.playlist != null) {
                                    // Position stays -1 while the audio service is unbound. In
                                    // that case the state is stored with setState, which takes no
                                    // position; otherwise setStateAt also records where playback
                                    // is.
                                    int position = -1;
                                    if (episode.audioService != null) {
                                        position = episode.audioService.getCurrentPosition();
                                    }
                                    if (position != -1) {
                                        episode.audioCacheService.setStateAt(uri, position, CacheStatus.PLAYING);
                                    } else {
                                        episode.audioCacheService.setState(uri, CacheStatus.PLAYING);
                                    }
                                }
                            }
                        }

                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrackIndex);
                        // The player type matches the value startPlayback sends and the value the
                        // audio-service receiver requires before it treats a state change as
                        // belonging to this screen.
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        // Starts the service and binds it if the episode is not yet bound; if it
                        // is already bound, only the progress display is refreshed.
                        episode.startAudioService(playIntent);
                    } else {
                        // Mirrors the autoplay branch, but stores DOWNLOADED and starts nothing.
                        episode.showStatus(CacheStatus.DOWNLOADED);
                        String uri = fromUrlText;
                        if (uri != null) {
                            if (episode.audioCacheService != null) {
                                if (episode.playlist != null) {
                                    int position = -1;
                                    if (episode.audioService != null) {
                                        position = episode.audioService.getCurrentPosition();
                                    }
                                    if (position != -1) {
                                        episode.audioCacheService.setStateAt(uri, position, CacheStatus.DOWNLOADED);
                                    } else {
                                        episode.audioCacheService.setState(uri, CacheStatus.DOWNLOADED);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUrlText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUrlText != null && fromUrlText.length() > 0) {
                if (fromUrlText.equals(episode.getCurrentUri())) {
                    // The deleted text replaces whatever status was showing for the current track.
                    episode.setStatusText(context.getString(R.string.status_deleted));
                    if (episode.handler != null) {
                        // StatusClearRunnable is posted on the episode's handler to run 4.5
                        // seconds later, so the deleted message stays visible only briefly.
                        episode.handler.postDelayed(new StatusClearRunnable(this), 4500);
                    }
                    // The toast is shown in addition to the status line, so the deletion is
                    // visible even if the status text is off screen.
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUrlText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUrlText != null && fromUrlText.length() > 0) {
                if (fromUrlText.equals(episode.getCurrentUri())) {
                    episode.showStatus(CacheStatus.CANCELLED);
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUrlText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (fromUrlText != null && fromUrlText.length() > 0) {
                if (fromUrlText.equals(episode.getCurrentUri())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    // A non-empty message from the service is wrapped in the error string. A null
                    // or empty message falls back to the generic ERROR status text.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        episode.showStatus(CacheStatus.ERROR);
                    }
                    episode.updateMenuVisibility();
                }
            }
        } else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Unlike the other branches, this one reads the URI from the FILE extra rather than
            // FROM_URI.
            String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            if (uri != null && uri.length() > 0) {
                if (uri.equals(episode.getCurrentUri())) {
                    String statusText = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                    if (statusText != null) {
                        // Enum.valueOf throws IllegalArgumentException when the text is not the
                        // name of a CacheStatus constant. A null status is skipped by the check
                        // above.
                        CacheStatus status = CacheStatus.valueOf(statusText);
                        episode.showStatus(status);
                        episode.updateMenuVisibility();
                    }
                }
            }
        }
    }
}
