/*
 * Seek-bar updater for the Podcast3938 screen. It reposts progressUpdater every 1000 ms while
 * playing, and stops once playback halts or the seek bar is null.
 */
package com.mivorio.dev236075.app245542;

final class PodcastProgressRunnable2 implements Runnable {
    private final Podcast3938 podcast;

    PodcastProgressRunnable2(Podcast3938 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int time = podcast.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows "0:00". Any
                // other value, 0 included, is formatted.
                if (time != -1) {
                    podcast.seekBar.setProgress(time);
                    Podcast3938.setCurrentTimeText(podcast, Podcast3938.formatTime(time));
                } else {
                    podcast.seekBar.setProgress(time);
                    Podcast3938.setCurrentTimeText(podcast, "0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
                }
            } else {
                Podcast3938.isDebugEnabled();
            }
        }
    }
}
