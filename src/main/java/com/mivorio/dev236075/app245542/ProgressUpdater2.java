package com.mivorio.dev236075.app245542;

final class ProgressUpdater2 implements Runnable {
    /** The parent activity. */
    final Podcast3931 podcast;

    /**
     * Instantiates a new progress updater.
     * 
     * @param parent
     *            the parent
     */
    ProgressUpdater2(final Podcast3931 parent) {
        podcast = parent;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run() */
    @Override
    public final void run() {
        // Without an audio service nothing runs and nothing is reposted.
        if (podcast.audioService
            != null) {
            if (podcast.seekBar
                != null) {
                final int position = podcast.audioService.getPosition();

                // A value of -1 means the player has no position, and the text then shows "0:00".
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    Podcast3931.setCurrentTimeText(podcast,
                            Podcast3931.formatTime(position));
                } else {
                    // No position available
                    podcast.seekBar.setProgress(position);
                    Podcast3931.setCurrentTimeText(podcast,
                            "0:00");
                }

                // The updater reposts itself every 1000 ms only while playing, so a pause or stop
                // ends the loop.
                if (podcast.audioService.isPlaying()) {
                    // If still playing, update every second
                    podcast.seekBar.postDelayed(podcast.refreshRunnable,
                            1000L);
                }
            } else {
                // No seek bar yet, so nothing is moved or reposted
                Podcast3931.isDebugEnabled();
            }
        }
    }
}
