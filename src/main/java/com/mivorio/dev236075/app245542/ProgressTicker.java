/*
 * Periodic progress display for Podcast3917, plus a thin wrapper around ProgressTicker2. Each
 * instance serves one role. The Podcast3917 constructor leaves the timer null, so only run
 * applies. The Runnable constructor leaves podcast null, so only the timer methods apply.
 */
package com.mivorio.dev236075.app245542;

/**
 * Two forms: Podcast3917's update task (run), and, built on a Runnable, a timer that runs it on
 * the main thread like ProgressTicker2 (start/stop and the other names).
 */
final class ProgressTicker implements Runnable {
    final com.mivorio.dev236075.app245542.Podcast3917 podcast;
    /**
     * Set only by the Runnable constructor; the six timer methods forward to it unchanged.
     */
    private final ProgressTicker2 timer;

    ProgressTicker(com.mivorio.dev236075.app245542.Podcast3917 podcast) {
        this.podcast = podcast;
        this.timer = null;
    }

    ProgressTicker(Runnable task) {
        this.podcast = null;
        this.timer = new ProgressTicker2(task);
    }

    void start() {
        this.timer.start();
    }

    void stop() {
        this.timer.stop();
    }

    void resume() {
        this.timer.resume();
    }

    void pause() {
        this.timer.pause();
    }

    void startBlinking() {
        this.timer.startBlinking();
    }

    void stopBlinking() {
        this.timer.stopBlinking();
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int pos = this.podcast.audioService.getPosition();
                // A position of -1 is still passed to the seek bar as is, with the time text
                // forced to 0:00.
                if (pos != -1) {
                    this.podcast.seekBar.setProgress(pos);
                    com.mivorio.dev236075.app245542.Podcast3917.showStatusText(this.podcast, com.mivorio.dev236075.app245542.Podcast3917.formatTime(pos));
                } else {
                    this.podcast.seekBar.setProgress(pos);
                    com.mivorio.dev236075.app245542.Podcast3917.showStatusText(this.podcast, "0:00");
                }
                // The next run is posted on the seek bar after 1000 ms only while playing, so
                // ticking stops once playback does.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.updateTask, 1000);
                }
            } else {
                // Without a seek bar only the current time is shown.
                com.mivorio.dev236075.app245542.Podcast3917.setCurrentTimeText(this.podcast,
                        com.mivorio.dev236075.app245542.Podcast3917.formatTime(this.podcast.audioService.getPosition()));
            }
        }
    }
}
