/*
 * Listens for audio cache service broadcasts and updates the episode screen it was built with.
 * Except for the cache-load case, every branch first checks that the broadcast is about the URL of
 * the track on screen. It then updates the status text, download progress and menu items through
 * the activity's package-visible methods. A finished download that carries the autoplay flag
 * becomes a play request sent through the activity, so a cached file can start as soon as it is
 * ready.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3939_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen this receiver reports to. onStart creates one receiver with the activity and
     * registers it, and onStop unregisters it, so callbacks reach the activity only between those
     * two calls.
     */
    final Podcast3939_Episode episode;

    public Podcast3939_Episode$AudioCacheServiceReceiver(Podcast3939_Episode episode) {
        this.episode = episode;
    }

    // -------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions that match none of the branches below are ignored without any update.
        String action = intent.getAction();
        if("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            // The file name must be the one onStop saves the cache to. A missing extra or any
            // other name leaves the menu unchanged.
            if(filename != null && filename.equals("Podcast3939_cache.dat")) {
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // A missing or empty URL never matches. getCurrentUrl returns an empty string when no
            // track is shown, and the length check stops that empty string from counting as a
            // match.
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.hideDownloadProgress();
                episode.updateMenuItems();

                // A missing autoplay extra reads as false, so the item is only marked DOWNLOADED
                // and nothing starts playing.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false);
                if(autoPlay) {
                    Intent playIntent = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

                    // The status text and the stored cache state switch to PLAYING before the play
                    // intent is sent. When AudioService is bound, updateCacheState stores the
                    // state together with the player's current position.
                    episode.showStatus(CacheStatus.PLAYING);
                    episode.updateCacheState(fromUri, CacheStatus.PLAYING);

                    // The index is the track on screen. Player type 2 is the value
                    // AudioServiceReceiver requires before it treats a state change as belonging
                    // to this screen.
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", episode.currentTrack);
                    playIntent.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    episode.startAudio(playIntent);
                } else {
                    episode.showStatus(CacheStatus.DOWNLOADED);
                    episode.updateCacheState(fromUri, CacheStatus.DOWNLOADED);
                }
            }
        } else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.setStatusMessage(context.getString(R.string.status_deleted));
                if(episode.handler != null) {
                    // After 4500 ms (4.5 seconds), the handler runs a CacheReceiverStateUpdater
                    // built with this receiver, so the deleted message is shown first.
                    episode.handler.postDelayed(new CacheReceiverStateUpdater(this), 4500);
                }
                // The toast appears in addition to the status text set above.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.showStatus(CacheStatus.CANCELLED);
                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                // A non-empty message is placed into the error_message string. A missing or empty
                // one shows the generic ERROR label instead.
                if(errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }

                episode.updateMenuItems();
            }
        } else if("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // Status changes name the file under the FILE extra, not FROM_URI. The same non-empty
            // and current-URL checks apply.
            if(file != null && file.length() > 0 && file.equals(episode.getCurrentUrl())) {
                String strState = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");

                if(strState != null) {
                    // valueOf throws IllegalArgumentException if the extra is not the name of a
                    // CacheStatus constant. A missing extra skips the update.
                    CacheStatus state = CacheStatus.valueOf(strState);

                    episode.showStatus(state);
                    episode.updateMenuItems();
                }
            }
        }
    }
}
