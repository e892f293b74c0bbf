/*
 * Runnable that copies the service position to the playlist screen's seek bar and time label. It
 * reposts itself every second while the service plays.
 */
package com.mivorio.dev236075.app245542;

final class ProgressUpdater6 implements Runnable {

    ProgressUpdater6(Podcast3893 parent) {
        this.owner = parent;
    }

    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.progressSeekBar != null) {
                int position = owner.audioService.getPosition();

                // For -1 the label reads 0:00, and the bar is also given -1 unchanged.
                if (position != -1) {
                    owner.progressSeekBar.setProgress(position);
                    Podcast3893.access$5400(owner, Podcast3893.access$2800(position));
                } else {
                    // No item currently playing
                    owner.progressSeekBar.setProgress(position);
                    Podcast3893.access$5400(owner, "0:00");
                }
                if (owner.audioService.isPlaying()) {
                    owner.progressSeekBar.postDelayed(owner.refreshRunnable, PROGRESS_DELAY);
                }
            } else {
                // With no seek bar only access$3000 runs, and nothing is reposted.
                Podcast3893.access$3000();
            }
        }
    }

    final Podcast3893 owner;

    // Delay of 1 second between progress updates
    private static final long PROGRESS_DELAY = 1000;
}
