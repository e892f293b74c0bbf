/*
 * Copies the player's position into the episode screen's seek bar and time label, then reposts
 * episode.progressUpdater on the seek bar after 1000 ms while the player is playing. Nothing runs
 * unless both the seek bar and the player are present and the player is playing or paused.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressUpdater11 implements Runnable {

    final Podcast3906_Episode episode;

    EpisodeProgressUpdater11(Podcast3906_Episode ref) {
        episode = ref;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null) {
            // Validate the service state
            if (episode.audioService.isPlaying()
                || episode.audioService.isPaused()) {
                // The position is shown only when the player is on this screen's playlist at
                // currentTrackIndex; otherwise the bar keeps its current value.
                boolean samePlaylist;
                if (episode.playlist != null
                    && episode.playlist
                    .isSameAs(episode.audioService.getPlaylist())) {
                    samePlaylist = true;
                } else {
                    samePlaylist = false;
                }
                boolean sameFile;
                if (samePlaylist
                    && episode.audioService
                    .getCurrentIndex() == episode.currentTrackIndex) {
                    sameFile = true;
                } else {
                    sameFile = false;
                }
                if (sameFile) {
                    int position = episode.audioService
                                   .getPosition();
                    // Zero or negative positions show 0 and "0:00" instead of a formatted time.
                    if (position > 0) {
                        episode.seekBar.setProgress(position);
                        episode.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
                    }
                }
                // A paused player gets one update and no repost, so the loop stops until something
                // posts the runnable again.
                if (episode.audioService.isPlaying()) {
                    episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                }
            }
        }
    }

}
