package com.mivorio.dev236075.app245542;

import android.view.View;

/**
 * Every click calls beginPlayback with the screen's playMode as read at click time; the clicked
 * view is unused.
 */
final class ItemButtonClickListener implements View.OnClickListener {
    private ItemButtonClickListener(Podcast3902_Episode episode) {
        this.episode = episode;
    }

    // Package-level entry to the private constructor; the extra argument is ignored.
    ItemButtonClickListener(Podcast3902_Episode episode, byte ignored) {
        this(episode);
    }

    @Override
    public void onClick(View v) {
        Podcast3902_Episode.beginPlayback(this.episode, this.episode.playMode);
    }

    final Podcast3902_Episode episode;
}
