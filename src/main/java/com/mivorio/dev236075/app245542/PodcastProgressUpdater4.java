/*
 * Keeps the playlist screen's seek bar and time text in step with the player service. It posts
 * itself every second while playing, and when the screen has no seek bar it falls back to a full
 * state update.
 */
package com.mivorio.dev236075.app245542;

/**
 * Runnable that keeps the UI in sync with playback.
 */
final class PodcastProgressUpdater4 implements Runnable
{
    final Podcast3901 podcast;

    PodcastProgressUpdater4(Podcast3901 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int progress = podcast.audioService.getPosition();
                // -1 from the service means there is no position. The bar still receives that
                // value, but the text shows "0:00" instead of a formatted time.
                if (progress != -1) {
                    podcast.seekBar.setProgress(progress);
                    Podcast3901.setCurrentTimeText(podcast, Podcast3901.formatTime(progress));
                } else {
                    podcast.seekBar.setProgress(progress);
                    Podcast3901.setCurrentTimeText(podcast, "0:00");
                }
                // The repost happens only while playing, so pausing or stopping ends the
                // one-second loop after this run.
                if (podcast.audioService.isPlaying()) {
                    // Call again in one second
                    podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
                }
            } else {
                // Without a seek bar the time display cannot be updated, so the overall state
                // refresh is used instead.
                Podcast3901.updateState();
            }
        }
    }
}
