package com.mivorio.dev236075.app245542;

/**
 * Updates the playback progress UI from the service position.
 * Refreshes the seek bar and time display while playing.
 */
final class PodcastProgressUpdater5 implements Runnable {

    final Podcast3915 podcast;

    /**
     * @param podcast owning podcast screen
     */
    PodcastProgressUpdater5(final Podcast3915 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                final int position = podcast.audioService.getPosition();
                // -1 still goes to the seek bar as it stands; only the label falls back to 0:00.
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText(Podcast3915.formatTime(position));
                } else {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }

                // The next run is posted every 1000 ms through updateRunnable, and only while
                // playing.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            } else {
                // Without a seek bar, the track display is refreshed once and no further run is
                // scheduled.
                Podcast3915.isSeekBarEnabled();
            }
        }
    }
}
