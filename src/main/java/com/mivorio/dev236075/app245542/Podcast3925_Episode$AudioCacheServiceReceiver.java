/*
 * Reacts to broadcasts from the audio cache service on behalf of the episode screen it was built
 * with. Every branch except LOADED acts only when a URI extra matches the screen's current track
 * URI: FROM_URI for most actions, FILE for STATUS_CHANGE. Broadcasts for other episodes therefore
 * leave the screen alone. Matching events update the status text and the download, cancel and
 * delete menu items. A finished or already-cached download also hides the progress bar, records a
 * PLAYING or DOWNLOADED state in the cache and, when AUTOPLAY was asked for, starts the audio
 * service on the shown track. The receiver reads and writes the activity's package-private fields
 * directly.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast3925_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen whose views, cache and service references this receiver updates. It is set once
     * in the constructor and every branch goes through it.
     */
    final Podcast3925_Episode activity;
    
    public Podcast3925_Episode$AudioCacheServiceReceiver(final Podcast3925_Episode activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // LOADED is matched by file name rather than by track URI. Only the cache file name that
        // the screen saves in onStop refreshes the menu, and any other file name is ignored.
        if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.LOADED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals("Podcast3925_cache.dat")) {
                this.activity.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            // The length check matters because getTrackUri returns an empty string when no track
            // is shown. Without it, an empty FROM_URI would count as a match for "no track".
            if (stringExtra2 != null && stringExtra2.length() > 0 && stringExtra2.equals(this.activity.getTrackUri())) {
                this.activity.updateMenuItems();
            }
        }
        else if (!"com.mivorio.dev236075.app245542.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev236075.app245542.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.DELETED".equals(action)) {
                final String stringExtra3 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (stringExtra3 != null && stringExtra3.length() > 0 && stringExtra3.equals(this.activity.getTrackUri())) {
                    // The deleted status is shown at once, and the posted runnable runs 4.5
                    // seconds (4500 ms) later on the activity's handler. The runnable is skipped
                    // when that handler is null.
                    this.activity.showStatusMessage(context.getString(R.string.status_deleted));
                    if (this.activity.handler != null) {
                        this.activity.handler.postDelayed((Runnable)new Podcast3925_EpisodeCacheUpdateRunnable(this), 4500L);
                    }
                    // Toast duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(this.activity, context.getString(R.string.downloaded_file_deleted), 1).show();
                }
            }
            else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String stringExtra4 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (stringExtra4 != null && stringExtra4.length() > 0 && stringExtra4.equals(this.activity.getTrackUri())) {
                    this.activity.showStatus(CacheStatus.CANCELLED);
                    this.activity.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.ERROR".equals(action)) {
                final String stringExtra5 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
                if (stringExtra5 != null && stringExtra5.length() > 0 && stringExtra5.equals(this.activity.getTrackUri())) {
                    // A non-empty error message is shown in full through the error_message format
                    // string. A missing or empty one falls back to the generic ERROR label.
                    final String stringExtra6 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.ERROR_MESSAGE");
                    if (stringExtra6 != null && stringExtra6.length() > 0) {
                        this.activity.showStatusMessage(context.getString(R.string.error_message, stringExtra6));
                    }
                    else {
                        this.activity.showStatus(CacheStatus.ERROR);
                    }
                    this.activity.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app245542.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final String stringExtra7 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
                // STATUS_CHANGE carries the track in the FILE extra, not FROM_URI, so it is
                // compared through that key.
                if (stringExtra7 != null && stringExtra7.length() > 0 && stringExtra7.equals(this.activity.getTrackUri())) {
                    final String stringExtra8 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATUS");
                    if (stringExtra8 != null) {
                        // Enum valueOf throws IllegalArgumentException for a name matching no
                        // CacheStatus constant, so the STATUS extra must be an exact constant
                        // name. A null extra is screened out just above.
                        final CacheStatus valueOf = CacheStatus.valueOf(stringExtra8);
                        this.activity.showStatus(valueOf);
                        this.activity.updateMenuItems();
                    }
                }
            }
        }
        else {
            // Reached for DOWNLOADED and ALREADY_IN_CACHE. Both mean the current track's file is
            // now in the cache.
            final String stringExtra9 = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FROM_URI");
            if (stringExtra9 != null && stringExtra9.length() > 0 && stringExtra9.equals(this.activity.getTrackUri())) {
                // The progress bar is looked up lazily and kept in the activity's field, which the
                // download receiver shares. Visibility 8 (GONE) removes it from the layout once
                // the download is over.
                if (this.activity.downloadProgress == null) {
                    this.activity.downloadProgress = (ProgressBar)this.activity.findViewById(R.id.download_progress);
                }
                if (this.activity.downloadProgress != null) {
                    this.activity.downloadProgress.setVisibility(8);
                }
                this.activity.updateMenuItems();
                // AUTOPLAY defaults to false, so a broadcast without the extra only marks the
                // track as downloaded.
                if (intent.getBooleanExtra("com.mivorio.dev236075.app245542.extra.AUTOPLAY", false)) {
                    final Intent intent2 = new Intent("com.mivorio.dev236075.app245542.audio.action.PLAY", null, this.activity.getApplicationContext(), AudioService.class);
                    this.activity.showStatus(CacheStatus.PLAYING);
                    if (stringExtra9 != null && this.activity.audioCache != null && this.activity.playlist != null) {
                        // The service position picks the cache call. A bound service reporting 0
                        // or more leads to setStateAt with that position. No service, or a
                        // position of -1, falls back to setState.
                        final int position = (this.activity.audioService != null) ? this.activity.audioService.getPosition() : -1;
                        if (position != -1) {
                            this.activity.audioCache.setStateAt(stringExtra9, position, CacheStatus.PLAYING);
                        }
                        else {
                            this.activity.audioCache.setState(stringExtra9, CacheStatus.PLAYING);
                        }
                    }
                    // Track index and player type 2 are the same extras that playWithMode sends,
                    // so the service plays the track this screen shows.
                    intent2.putExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", this.activity.currentTrack);
                    intent2.putExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 2);
                    this.activity.startPlaybackService(intent2);
                }
                else {
                    // Without autoplay the track is only marked DOWNLOADED, recorded with the same
                    // position rule as the autoplay branch.
                    this.activity.showStatus(CacheStatus.DOWNLOADED);
                    if (stringExtra9 != null && this.activity.audioCache != null && this.activity.playlist != null) {
                        final int position2 = (this.activity.audioService != null) ? this.activity.audioService.getPosition() : -1;
                        if (position2 != -1) {
                            this.activity.audioCache.setStateAt(stringExtra9, position2, CacheStatus.DOWNLOADED);
                        }
                        else {
                            this.activity.audioCache.setState(stringExtra9, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        }
    }
}
