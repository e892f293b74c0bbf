/*
 * Turns broadcasts from the audio cache service into updates on the owning episode screen. Apart
 * from the cache-loaded case, each branch acts only when the broadcast's URI extra equals the
 * episode's getCurrentUri value, so events about other episodes have no effect. A finished or
 * already-cached download hides the download bar and refreshes the menus. It then either starts
 * AudioService with a PLAY intent or shows and stores the DOWNLOADED status, depending on the
 * AUTOPLAY extra. The episode's static helpers do the actual view and cache work.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3940_Episode$AudioCacheServiceReceiver
	extends BroadcastReceiver {
    /**
     * The activity that every branch updates; onStart creates and registers this receiver with it,
     * and onStop unregisters the receiver again.
     */
    final Podcast3940_Episode episode;

	public Podcast3940_Episode$AudioCacheServiceReceiver(Podcast3940_Episode episode) {

		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Matched by file name rather than URI: only a load of the same cache file that the
            // episode's onStop saves leads to a menu refresh.
            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {

                String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
                if (filename != null && filename.equals("Podcast3940_cache.dat")) {
                    // The audio cache was loaded so update the display.

                    episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                // A null or empty URI never matches. The length test matters because getCurrentUri
                // returns an empty string when no track is shown, and that would otherwise equal
                // an empty extra.
                if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {

                    episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {

                    // The download bar is hidden before either outcome below, so it is gone
                    // whether playback starts or not.
                    Podcast3940_Episode.hideDownloadProgress(episode);

                    episode.updateMenuItems();

                    // A missing AUTOPLAY extra reads as false, so the download only shows and
                    // stores DOWNLOADED.
                    boolean playAfterDownload = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                    if (playAfterDownload) {

                        Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

                        // The PLAYING status is shown and stored before the service starts.
                        // storeStatus also records the service's position when a service is bound.
                        Podcast3940_Episode.displayStatus(episode, CacheStatus.PLAYING);

                        Podcast3940_Episode.storeStatus(episode, uri, CacheStatus.PLAYING);

                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.trackIndex);
                        // Player type 2 is the value the audio service receiver requires before it
                        // applies player state changes to this screen.
                        playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                        Podcast3940_Episode.startPlayer(episode, playIntent);
                    }
                    else {

                        Podcast3940_Episode.displayStatus(episode, CacheStatus.DOWNLOADED);

                        Podcast3940_Episode.storeStatus(episode, uri, CacheStatus.DOWNLOADED);
                    }
                }
            }
            else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {

                    episode.showStatusMessage(context.getString(R.string.status_deleted));

                    if (episode.handler != null) {
                        // Runs EpisodeDeleteRunnable 4500 ms later on the episode's handler, after
                        // the deleted status text has been set.
                        episode.handler.postDelayed(new EpisodeDeleteRunnable(this), 4500);
                    }

                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {

                    Podcast3940_Episode.displayStatus(episode, CacheStatus.CANCELLED);

                    episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {

                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    // An empty or missing error text falls back to the plain ERROR status label
                    // instead of the formatted message.
                    if (errorMessage != null && errorMessage.length() > 0) {

                        String long_message = context.getString(R.string.error_message, errorMessage);

                        episode.showStatusMessage(long_message);
                    }
                    else {
                        Podcast3940_Episode.displayStatus(episode, CacheStatus.ERROR);
                    }

                    episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

                // This action carries the URI in the FILE extra, not in FROM_URI like the other
                // actions.
                final String uri1 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");

                if (uri1 != null && uri1.length() > 0 && uri1.equals(episode.getCurrentUri())) {

                    final String status1 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                    if (status1 != null) {

                        // valueOf throws IllegalArgumentException for a name that is not a
                        // CacheStatus constant, and nothing in this method catches it.
                        final CacheStatus status = CacheStatus.valueOf(status1);

                        Podcast3940_Episode.displayStatus(episode, status);
                        episode.updateMenuItems();
                    }
                }
            }

	}
}
