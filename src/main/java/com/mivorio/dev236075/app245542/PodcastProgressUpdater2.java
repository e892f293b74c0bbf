/*
 * Ticker that copies the playback service's position into the podcast screen's seek bar and time
 * label, reposting itself every 1000 ms through podcast.progressUpdater while the service is
 * playing.
 */
package com.mivorio.dev236075.app245542;

final class PodcastProgressUpdater2 implements Runnable {
    final Podcast3929 podcast;

    PodcastProgressUpdater2(Podcast3929 podcast3929) {
        podcast = podcast3929;
    }

    @Override
    public final void run() {
        if (podcast.audioService == null) {
            return;
        }
        if (podcast.seekBar != null) {
            int i = podcast.audioService.getPosition();
            // A position of -1 goes to the seek bar unchanged but is shown as "0:00"; any other
            // value is formatted with formatTime.
            if (i != -1) {
                podcast.seekBar.setProgress(i);
                podcast.setCurrentTime(Podcast3929.formatTime(i));
            } else {
                podcast.seekBar.setProgress(i);
                podcast.setCurrentTime("0:00");
            }
            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.progressUpdater, 1000L);
            }
        } else {
            // Without a seek bar, nothing is updated and the ticker is not reposted.
            Podcast3929.getDebugFlag();
        }
    }
}
