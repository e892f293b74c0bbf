/*
 * Toggles the episode screen's timeCurrent view between visible and invisible on each run, then
 * flips cacheFlag. A null view skips both steps, so reposting it makes the time blink.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class EpisodeBlinkRunnable10 implements Runnable {
    EpisodeBlinkRunnable10(final Podcast3907_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.timeCurrent != null) {
            if (this.episode.cacheFlag) {
                this.episode.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.episode.timeCurrent.setVisibility(View.INVISIBLE);
            }

            this.episode.cacheFlag = !this.episode.cacheFlag;
        }
    }

    final Podcast3907_Episode episode;
}
