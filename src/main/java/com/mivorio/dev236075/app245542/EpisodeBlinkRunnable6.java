/*
 * Each run swaps the episode screen's current-time text between visible (0) and invisible (4),
 * using autoPlayPending as the phase flag. It does nothing while timeCurrent is null and does not
 * repost itself.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeBlinkRunnable6 implements Runnable {
    private final Podcast3937_Episode episode;

    EpisodeBlinkRunnable6(Podcast3937_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.timeCurrent != null) {
            if (episode.autoPlayPending) {
                episode.timeCurrent.setVisibility(0);
            } else {
                episode.timeCurrent.setVisibility(4);
            }

            episode.autoPlayPending = !episode.autoPlayPending;
        }
    }
}
