/*
 * Seek-bar updater for the episode screen. While the service is playing or paused, it copies the
 * position into the seek bar and time text, and reposts progressRunnable after 1000 ms only while
 * playing.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeProgressRunnable4 implements Runnable {
    private final Podcast3937_Episode episode;

    EpisodeProgressRunnable4(Podcast3937_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            boolean isCurrentTrack = episode.playlist != null
                    && episode.playlist.isSameAs(episode.audioService.getPlaylist());
            // The bar is touched only when the service is on this playlist at the shown index.
            // Otherwise the view is left as is, but the reposting below still continues.
            if (isCurrentTrack && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                int time = episode.audioService.getPosition();
                // Zero or negative positions show 0 and "0:00" instead of being formatted.
                if (time > 0) {
                    episode.seekBar.setProgress(time);
                    episode.setCurrentTimeText(TimeFormatter.formatTime(time));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            // When paused, the chain stops here and must be restarted from outside.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressRunnable, 1000);
            }
        }
    }
}
