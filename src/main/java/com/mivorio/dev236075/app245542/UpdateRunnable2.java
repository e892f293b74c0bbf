/*
 * Runs Podcast3902's progress loop: a run reads the position once, sets the seek bar and the time
 * label from it, and schedules podcast.updateRunnable on the seek bar's queue for the next round.
 */
package com.mivorio.dev236075.app245542;

/**
 * Refreshes the seek bar and time label once a second while playing.
 */
final class UpdateRunnable2 implements Runnable {
    final Podcast3902 podcast;

    UpdateRunnable2(Podcast3902 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // If the service or the seek bar is null, the run does nothing and posts nothing, so the
        // loop stops until the runnable is posted again.
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows "0:00".
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    String timeText = Podcast3902.formatTime(position);
                    podcast.setCurrentTimeText(timeText);
                } else {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }
                // Reposts only while playing, so a pause ends the loop.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            }
        }
    }
}
