/*
 * Click handler that pauses playback on the episode screen; the package constructor's byte
 * argument is passed over and it just delegates to the private one.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayButtonClickListener2
implements View.OnClickListener {
    final Podcast3912_Episode episode;

    private PlayButtonClickListener2(Podcast3912_Episode podcast3912_Episode) {
        this.episode = podcast3912_Episode;
    }

    PlayButtonClickListener2(Podcast3912_Episode podcast3912_Episode, byte ignored) {
        this(podcast3912_Episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
