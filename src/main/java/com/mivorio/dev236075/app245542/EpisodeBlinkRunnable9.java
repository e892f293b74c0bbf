/*
 * Blinks the episode's current-time text, using listening as the blink phase.
 */
package com.mivorio.dev236075.app245542;

final class EpisodeBlinkRunnable9 implements Runnable {
    final Podcast3905_Episode episode;

    EpisodeBlinkRunnable9(Podcast3905_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        boolean z = false;
        // Without the text view, nothing happens and the flag keeps its value.
        if (this.episode.currentTimeText != null) {
            if (this.episode.listening) {
                this.episode.currentTimeText.setVisibility(0);
            } else {
                this.episode.currentTimeText.setVisibility(4);
            }
            Podcast3905_Episode target = this.episode;
            // The flag is inverted after use, so runs alternate: true shows the text
            // (View.VISIBLE), false hides it (View.INVISIBLE).
            if (!this.episode.listening) {
                z = true;
            }
            target.listening = z;
        }
    }
}
