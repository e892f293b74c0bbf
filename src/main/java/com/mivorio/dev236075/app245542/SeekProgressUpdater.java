/*
 * Copies the audio service's position to the podcast screen's seek bar and time label, reposting
 * updateTask every 1000 ms while the service plays. Without a seek bar it refreshes the playback
 * views instead; without a service it does nothing.
 */
package com.mivorio.dev236075.app245542;

final class SeekProgressUpdater implements Runnable {
    final Podcast3918 podcast;

    SeekProgressUpdater(Podcast3918 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                // A position of -1 still goes to the bar unchanged, but the label shows 0:00
                // rather than a formatted -1.
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    String timeText = Podcast3918.formatTime(position);
                    Podcast3918.setCurrentTimeText(podcast, timeText);
                } else {
                    podcast.seekBar.setProgress(position);
                    Podcast3918.setCurrentTimeText(podcast, "0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateTask, 1000);
                }
            } else {
                Podcast3918.refreshPlaybackViews();
            }
        }
    }
}
