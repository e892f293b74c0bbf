/*
 * Reacts to broadcasts from the audio playback service so that the episode screen's play and pause
 * buttons, seek bar, elapsed time and status line follow the player. State changes are applied
 * only when they concern the track the screen is showing; otherwise the screen falls back to an
 * idle look. Position updates are also written to the audio cache, where updateTrackProgress and
 * updateSeekBar read them back on later visits.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3932_Episode$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast3932_Episode episode;

    public Podcast3932_Episode$AudioServiceReceiver(Podcast3932_Episode podcast3932_episode) {
		episode = podcast3932_episode;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            // A missing PLAYER_TYPE defaults to 0 and never passes the check below, so only
            // broadcasts carrying type 2, the value this activity puts in its play intents, drive
            // the buttons.
            int playerType  = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
                AudioItem currentItem  = intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");
            // All conditions must hold; for example, showing track 3 while the playlist's current
            // index is 5 takes the else branch.
            if (playerType == 2
                    && episode.playlist != null
                    && currentItem != null
                    && episode.playlist.getCurrentIndex() == episode.currentTrack
                    && currentItem.isSameAs(episode.playlist.getCurrentItem())) {
                // The STATE extra must be the exact name of a PlayerState constant, because
                // valueOf throws for null or any other string.
                PlayerState playerState = PlayerState.valueOf(state);
                episode.updatePlayButtons(playerState == PlayerState.Playing);

                if (playerState == PlayerState.Playing) {
                    episode.updateSeekBar();
                    episode.startProgressTicker();
                    // resolveState prefers the cached status for this URL, so a cached file shows
                    // its cache state rather than plain PLAYING.
                    episode.showStatus(episode.resolveState(episode.getCurrentUrl(), CacheStatus.PLAYING));
                } else if (playerState == PlayerState.Paused) {
                    episode.stopProgressTicker();
                    episode.showStatus(CacheStatus.PAUSED);
                } else if (playerState == PlayerState.Stopped) {
                    episode.resetProgress();
                    episode.startProgressTicker();
                    episode.showStatus(episode.resolveState(episode.getCurrentUrl(), CacheStatus.STOPPED));
                } else if (playerState == PlayerState.Preparing) {
                    episode.startProgressTicker();
                    if (episode.playlist != null) {
                        AudioItem item = episode.playlist.getItem(episode.currentTrack);
                        // Buffering text is shown only for remote items that the cache does not
                        // yet report as ready.
                        if (item != null && item.isRemote()
                                && (episode.audioCache == null || !episode.audioCache.isReady(item.getUrl()))) {
                            episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }

                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    episode.updateGotoItem();
                }
            }
            else {
                // Another track or player is active, so this screen shows a reset bar and the play
                // button.
                episode.resetProgress();
                episode.updatePlayButtons(false);
                episode.startProgressTicker();
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            String theurl = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            if (episode.isCurrentTrack(theurl)) {
                int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);
                    String timeString = FormatUtils.formatMillis(position);
                    episode.setCurrentTime(timeString);
                }
                if (episode.audioCache != null) {
                    // Stores the latest position in milliseconds under the track URL, the key that
                    // updateTrackProgress and updateSeekBar read.
                    episode.audioCache.putInt(theurl, position);
                }
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // ignored on this screen
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing extra yields -1, which is passed on to showTrack; showTrack does nothing
            // when the playlist is null or has no item at that index.
            int newTrack = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
            if (newTrack != episode.currentTrack) {
                episode.showTrack(newTrack);
            }
        }
        else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) { 
            // The error status is shown only while the service is bound.
            if (episode.audioService != null) {
                episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
