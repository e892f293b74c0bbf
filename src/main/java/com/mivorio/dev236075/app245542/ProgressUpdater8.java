/*
 * Copies the player's position into Podcast3906's seek bar and time text, showing "0:00" when the
 * player reports -1. Nothing runs while the player or the seek bar is null.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater8 implements Runnable {

    final Podcast3906 podcast;

    ProgressUpdater8(Podcast3906 ref) {
        podcast = ref;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText(Podcast3906.formatTime(position));
                } else {
                    // The raw -1 goes to setProgress, which clamps values below the bar's minimum.
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }
                // Reposts podcastRunnable every 1000 ms only while playing. A pause or stop ends the
                // loop.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.podcastRunnable, 1000);
                }
            }
        }
    }

}
