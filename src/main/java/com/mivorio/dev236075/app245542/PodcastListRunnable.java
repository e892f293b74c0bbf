/*
 * Each run reads the audio service position and copies it to Podcast3924's seek bar and time
 * label. While playback continues, it posts the screen's listRunnable field one second later on
 * the seek bar's queue, so each tick runs on the UI thread.
 */
package com.mivorio.dev236075.app245542;

/**
 * Podcast3924's progress update, as its siblings' (PodcastProgressRunnable for Podcast3925): moves
 * the seek bar and the time label, and reposts itself each second while playing.
 */
final class PodcastListRunnable implements Runnable {
    final Podcast3924 podcast;

    PodcastListRunnable(Podcast3924 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null && podcast.seekBar != null) {
            final int position = podcast.audioService.getPosition();
            // The raw position, -1 included, reaches the bar unchanged.
            podcast.seekBar.setProgress(position);
            // A position of -1 shows the label as 0:00.
            if (position != -1) {
                Podcast3924.setCurrentTimeText(podcast, Podcast3924.formatTime(position));
            } else {
                Podcast3924.setCurrentTimeText(podcast, "0:00");
            }
            if (podcast.audioService.isPlaying()) {
                // The field listRunnable is posted, not this object, so that field must hold this
                // runnable for the loop to keep going. A null service or seek bar ends the loop.
                podcast.seekBar.postDelayed(podcast.listRunnable, 1000);
            }
        }
    }
}
