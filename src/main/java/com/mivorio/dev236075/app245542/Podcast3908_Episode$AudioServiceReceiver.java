/*
 * Listens for AudioService broadcasts and keeps the episode screen's play/pause buttons, seek bar,
 * time label and status text in step with the player. A state change is applied only when it
 * concerns the playing track of the episode's playlist and that track is the one on screen; any
 * other state broadcast resets the screen to a not-playing view. Position updates are written both
 * to the seek bar and to the cache service, which is how progress survives switching between
 * tracks. Track changes make the episode show the new index.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3908_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver updates; all screen changes go through its package-visible fields
     * and methods.
     */
    final Podcast3908_Episode episode;


    public Podcast3908_Episode$AudioServiceReceiver(Podcast3908_Episode episode) {
        super();
        this.episode = episode;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.STATE");
            // PLAYER_TYPE defaults to 0 when absent, which never passes the type-2 check below.
            int playerType = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev236075.app245542.extra.CURRENT_ITEM");


            // A state is applied only for player type 2, while the playlist's playing index equals
            // the shown track and the broadcast item is the playlist's current item. Any other state
            // broadcast resets the progress display and shows the play button.
            if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getPlayingIndex() == episode.currentTrackIndex && currentItem.isSameItem(episode.playlist.getCurrentItem())) {

                // state must name a PlayerState constant; valueOf throws on a null or unknown
                // name.
                PlayerState playerState = PlayerState.valueOf(state);
                // Only Playing shows the pause button; Paused, Stopped and Preparing all show the
                // play button.
                episode.setPlayPauseVisible(playerState == PlayerState.Playing);

                if (playerState == PlayerState.Playing) {
                    episode.updateSeekBar();

                    episode.startProgressTimer();

                    // resolveStatus keeps the cache's own state for this URI, such as DOWNLOADED
                    // or STREAMING, and falls back to PLAYING only when the cache reports NONE or
                    // is not bound.
                    CacheStatus status = episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING);

                    episode.setStatusText(status);
                } else if (playerState == PlayerState.Paused) {
                    episode.pauseProgressTimer();
                    CacheStatus status = CacheStatus.PAUSED;

                    episode.setStatusText(status);
                } else if (playerState == PlayerState.Stopped) {
                    // Stopped rewinds the bar and the time label to 0:00 before the ticker
                    // restarts.
                    episode.resetProgress();

                    episode.startProgressTimer();

                    CacheStatus status = episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED);

                    episode.setStatusText(status);
                } else if (playerState == PlayerState.Preparing) {
                    episode.startProgressTimer();

                    // Show buffering unless the file is already cached
                    if (episode.playlist != null) {
                        AudioItem fromItem = episode.playlist.getItem(episode.currentTrackIndex);
                        if (fromItem != null && fromItem.isDownloadable()) {
                            // When the cached file is ready the status line is left as it is; a
                            // later Playing broadcast sets it.
                            if (episode.audioCacheService != null && episode.audioCacheService.isReady(fromItem.getUrl())) {
                                // Play and update to playing later
                            } else {
                                episode.setStatusMessage(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }
                // Parses state again; the go-to-track item is refreshed only on Playing.
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    episode.updatePlayMenu();
                }
            } else {
                // Reached by any state broadcast not about the shown, playing track, including one
                // from another player type.
                episode.resetProgress();
                episode.setPlayPauseVisible(false);
                episode.startProgressTimer();
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.POSITION_CHANGED".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev236075.app245542.extra.FILE");
            // isCurrentTrack rejects null or empty URIs, so a POSITION_CHANGED without FILE
            // changes nothing.
            if (episode.isCurrentTrack(fileUri)) {
                int position = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.SEEK_POSITION", 0);

                // getSeekBar() looks the bar up if needed and fills the seekBar field that the
                // next line reads.
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatTime(position));
                }

                if (episode.audioCacheService != null) {

                    // Storing the position under the track URL lets updateProgressFromCache and
                    // updateSeekBar restore it when the track is shown again.
                    episode.audioCacheService.putInt(fileUri, position);
                }
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev236075.app245542.broadcast.TRACK_CHANGED".equals(action)) {
            // Track has a change, we need to move to it
            int newTrackIndex = intent.getIntExtra("com.mivorio.dev236075.app245542.extra.TRACK_INDEX", -1);
            

            // Only a different index calls showTrack, so repeated broadcasts for the shown track
            // do not redraw the screen.
            if (newTrackIndex != episode.currentTrackIndex) {
                episode.showTrack(newTrackIndex);
            }
        } else if ("com.mivorio.dev236075.app245542.broadcast.ERROR".equals(action)) {
            // The error label is set whenever the service is bound, without checking which track
            // the error came from.
            if (episode.audioService != null) {
                // Show as error on current audioService
                episode.setStatusText(CacheStatus.ERROR);
            }
        }
    }
}
