/*
 * Click handler that starts playback on the episode screen in the screen's playerMode, read at
 * click time; the byte constructor just delegates to the private one.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class OptionClickListener
implements View.OnClickListener {
    final Podcast3912_Episode episode;

    private OptionClickListener(Podcast3912_Episode podcast3912_Episode) {
        this.episode = podcast3912_Episode;
    }

    OptionClickListener(Podcast3912_Episode podcast3912_Episode, byte ignored) {
        this(podcast3912_Episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playerMode);
    }
}
