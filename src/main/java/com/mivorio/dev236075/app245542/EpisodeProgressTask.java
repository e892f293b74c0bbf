/*
 * Copies the audio service's position into the episode's seek bar and elapsed-time text, then
 * reposts positionUpdater one second later while the service is playing. This gives a
 * once-per-second loop that ends once the service is paused or stopped.
 */
package com.mivorio.dev236075.app245542;

/**
 * Timeline updater that runs on the UI thread using a Handler callback.
 */
final class EpisodeProgressTask implements Runnable {
    private final Podcast3922_Episode episode;

    EpisodeProgressTask(Podcast3922_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.seekBar != null && episode.audioService != null
                && (episode.audioService.isPlaying()
                        || episode.audioService.isPaused())) {
            boolean samePlaylist = episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist());
            // The bar moves only when the service is on this episode's playlist and track index;
            // on another track the bar is left alone, but the loop still reposts.
            if (samePlaylist && episode.audioService.getTrackIndex() == episode.trackIndex) {
                int position = episode.audioService.getPosition();
                // A position of 0 or below shows progress 0 and "0:00".
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.format(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            if (episode.audioService.isPlaying()) {
                // A paused service gets one update but no repost, so the loop stops there.
                episode.seekBar.postDelayed(episode.positionUpdater, 1000L);
            }
        }
    }
}
