/*
 * Blink step for the playlist's current time label. Each run shows the label when playbackPending
 * is true and hides it otherwise, then flips playbackPending, so repeated runs alternate. Nothing
 * happens while the label is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlaylistBlinkRunnable implements Runnable {
    final Podcast3920 podcast;

    PlaylistBlinkRunnable(final Podcast3920 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.playbackPending) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.playbackPending = !this.podcast.playbackPending;
        }
    }
}
