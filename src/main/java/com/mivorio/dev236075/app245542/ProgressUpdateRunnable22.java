/*
 * Position timer tick for the playlist screen. It copies the audio service position to the
 * position bar and the time text. While the service is playing, it posts the screen's
 * pendingRunnable again after 1000 ms, so the chain ends once playback stops.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdateRunnable22 implements Runnable {

    /** Parent podcast. */
    final Podcast3927 podcast;

    /**
     * Constructor.
     *
     * @param podcast    Podcast3927 playlist.
     */
    ProgressUpdateRunnable22(final Podcast3927 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.positionBar != null) {
                int position =
                    podcast.audioService.getPosition();
                // A position of -1 shows "0:00", but the bar still receives -1 as given.
                if (position != -1) {
                    podcast.positionBar.setProgress(position);
                    Podcast3927.setTimeText(podcast, Podcast3927.formatTime(position));
                }
                else {
                    podcast.positionBar.setProgress(position);
                    Podcast3927.setTimeText(podcast, "0:00");
                }

                // Post next update call if currently playing.
                if (podcast.audioService.isPlaying()) {
                    // The next tick is posted on the bar's view, and a service that is not playing
                    // ends the chain here.
                    podcast.positionBar.postDelayed(
                        podcast.pendingRunnable,
                        1000);
                }
            }
            else {
                Podcast3927.hasSeekBar();
            }
        }
    }
}
