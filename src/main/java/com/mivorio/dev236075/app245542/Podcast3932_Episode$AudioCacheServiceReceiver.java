/*
 * Reacts to broadcasts from the audio cache service and keeps the status line, the download
 * progress bar and the download menu items of the given Podcast3932_Episode in step with the
 * cache. Every branch except LOADED first compares the broadcast's track URL with
 * episode.getCurrentUrl(), so events for other tracks are ignored. The receiver writes straight
 * into the activity's package-level fields (downloadProgress, audioCache, audioService) and
 * depends on the activity to register it in onStart and unregister it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3932_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and service references every branch reads and updates; it is set
	 * once in the constructor.
	 */
	final Podcast3932_Episode episode;

    public Podcast3932_Episode$AudioCacheServiceReceiver(Podcast3932_Episode podcast3932_episode) {
		episode = podcast3932_episode;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFilename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // Only a load of the same file name that onStop passes to saveCache refreshes the menu
            // items; loads of other cache files are ignored.
            if (
                cacheFilename != null && cacheFilename.equals("Podcast3932_cache.dat")) {
                episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String trackUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // The non-empty check matters because getCurrentUrl returns an empty string when no
            // track is shown, so an empty extra must not count as a match.
            if (trackUri != null && trackUri.length() > 0 && trackUri.equals(episode.getCurrentUrl())) {
                episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String trackUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (trackUri != null && trackUri.length() > 0 && trackUri.equals(episode.getCurrentUrl())) {
                // The bar is looked up lazily because onCreate does not fetch it; if the view is
                // missing the field stays null and the hide step is skipped.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
                // AUTOPLAY defaults to false, so a broadcast without the extra only marks the file
                // as downloaded.
                boolean startPlaying = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                if (startPlaying) {
                    // PLAYER_TYPE 2 is the value the activity's AudioServiceReceiver requires
                    // before it applies state changes, so playback started here is recognised by
                    // this screen.
                    Intent play = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.showStatus(CacheStatus.PLAYING);
                    if (trackUri != null && episode.audioCache != null && episode.playlist != null) {
                        // -1 marks that no position was read; while the audio service is unbound
                        // the state is stored through setState without a position instead of
                        // setStateAt.
                        int seekPosition = -1;
                        if (episode.audioService != null) {
                            seekPosition = episode.audioService.getPosition();
                        }
                        if (seekPosition != -1) {
                            episode.audioCache.setStateAt(trackUri, seekPosition, CacheStatus.PLAYING);
                        }
                        else {
                            episode.audioCache.setState(trackUri, CacheStatus.PLAYING);
                        }
                    }
                    play.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
                    play.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    episode.startAndBind(play);
                }
                else {
                    // Same position handling as the autoplay branch, recording DOWNLOADED instead
                    // of PLAYING and sending no play command.
                    episode.showStatus(CacheStatus.DOWNLOADED);
                    if (trackUri != null && episode.audioCache != null && episode.playlist != null) {
                        int seekPosition = -1;
                        if (episode.audioService != null) {
                            seekPosition = episode.audioService.getPosition();
                        }
                        if (seekPosition != -1) {
                            episode.audioCache.setStateAt(trackUri, seekPosition, CacheStatus.DOWNLOADED);
                        }
                        else {
                            episode.audioCache.setState(trackUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String trackUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (trackUri != null && trackUri.length() > 0 && trackUri.equals(episode.getCurrentUrl())) {
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.mainHandler != null) {
                    // The deleted text stays up for 4500 ms (4.5 seconds) before the runnable
                    // posted on the activity's main handler runs.
                    episode.mainHandler.postDelayed(new PlaybackStateUpdater2(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            String trackUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (trackUri != null && trackUri.length() > 0 && trackUri.equals(episode.getCurrentUrl())) {
                episode.showStatus(CacheStatus.CANCELLED);
                episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String trackUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (trackUri != null && trackUri.length() > 0 && trackUri.equals(episode.getCurrentUrl())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A non-empty message from the service is shown through the error_message format
                // string; otherwise showStatus falls back to the generic ERROR label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // This action names the track in the FILE extra rather than FROM_URI, and its STATUS
            // extra must be the exact name of a CacheStatus constant, because valueOf throws
            // IllegalArgumentException for any other string.
            if (file != null && file.length() > 0 && file.equals(episode.getCurrentUrl())) {
                String stateName = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                if (stateName != null) {
                    CacheStatus state = CacheStatus.valueOf(stateName);
                    episode.showStatus(state);
                    episode.updateDownloadItems();
                }
            }
        }
    }
}
