/*
 * On each run it copies the service position to the seek bar and time text, then reposts itself
 * every second while playing.
 */
package com.mivorio.dev236075.app245542;

/**
     * Updates playback progress for the seekbar and time readout.
     */
    final class PlaybackProgressRunnable implements Runnable {

        final Podcast3919 podcast;

        PlaybackProgressRunnable(Podcast3919 context) {
            this.podcast = context;
        }

        @Override
        public void run() {

            if (podcast.audioService != null) {
                if (podcast.seekBar != null) {

                    int position = podcast.audioService.getPosition();

                    // The value -1 means no position. The seek bar still receives -1, but the time
                    // text shows "0:00" instead of a formatted value.
                    if (position != -1) {
                        podcast.seekBar.setProgress(position);
                        Podcast3919.setCurrentTimeText(podcast, Podcast3919.formatTime(position));

                    } else {
                        podcast.seekBar.setProgress(position);
                        Podcast3919.setCurrentTimeText(podcast, "0:00");
                    }

                    // Reposting only while playing means a pause or stop ends the loop; the
                    // updates resume only when refreshRunnable is posted again.
                    if (podcast.audioService.isPlaying()) {
                        podcast.seekBar.postDelayed(
                                podcast.refreshRunnable, 1000);
                    }

                } else {
                    Podcast3919.ensureAudioService();
                }
            }

        }
    }
