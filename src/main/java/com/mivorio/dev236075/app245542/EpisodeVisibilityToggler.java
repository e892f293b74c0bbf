/*
 * Each run flips currentTimeText between visible and invisible, using cacheReady as the state to
 * apply and then inverting it: true shows the label and leaves false. Nothing happens while the
 * label is null.
 */
package com.mivorio.dev236075.app245542;

import android.view.ViewGroup;

final class EpisodeVisibilityToggler implements Runnable {

    final Podcast3906_Episode episode;

    EpisodeVisibilityToggler(Podcast3906_Episode ref) {
        episode = ref;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheReady) {
                episode.currentTimeText.setVisibility(ViewGroup.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(ViewGroup.INVISIBLE);
            }
            episode.cacheReady = !episode.cacheReady;
        }
    }

}
