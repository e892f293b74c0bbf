/*
 * Updates the Podcast3925 seek bar and time text from the service position, and re-posts
 * postRunnable every second while playing. When there is no seek bar yet, it asks Podcast3925 to
 * refresh it instead.
 */
package com.mivorio.dev236075.app245542;

final class PodcastProgressRunnable implements Runnable {
    final Podcast3925 podcast;

    PodcastProgressRunnable(Podcast3925 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                final int position = podcast.audioService.getPosition();
                // A position of -1 shows as "0:00", while the bar receives -1 as given.
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    Podcast3925.setCurrentTimeText(podcast, Podcast3925.formatTime(position));
                } else {
                    podcast.seekBar.setProgress(position);
                    Podcast3925.setCurrentTimeText(podcast, "0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.postRunnable, 1000);
                }
            } else {
                Podcast3925.refreshSeekBar();
            }
        }
    }
}
