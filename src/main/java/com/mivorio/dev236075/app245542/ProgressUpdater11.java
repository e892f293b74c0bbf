/*
 * Copies the audio service's position into the podcast's seek bar and time text, and reposts
 * periodicUpdate every second while playing. Without a seek bar it only calls isSeekBarEnabled.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater11 implements Runnable {
    final Podcast3909 podcast;
    
    ProgressUpdater11(Podcast3909 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void run() {
        // With no audio service nothing is updated or reposted, so the loop stops here.
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int progress = podcast.audioService.getCurrentPosition();
                // A position of -1 shows "0:00". Any other value, including 0, is formatted with
                // Podcast3909.formatTime.
                if (progress != -1) {
                    podcast.seekBar.setProgress(progress);
                    podcast.setCurrentTimeText(Podcast3909.formatTime(progress));
                } else {
                    podcast.seekBar.setProgress(progress);
                    podcast.setCurrentTimeText("0:00");
                }

                if (podcast.audioService.isPlaying()) {
                    // Reposts periodicUpdate. The loop ends once the service stops playing.
                    podcast.seekBar.postDelayed(podcast.periodicUpdate, 1000);
                }
            } else {
                // No seek bar to update yet
                Podcast3909.isSeekBarEnabled();
            }
        }
    }
}
