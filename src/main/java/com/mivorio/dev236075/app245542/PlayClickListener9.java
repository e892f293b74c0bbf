/*
 * Click handler that calls pausePlayback on the episode; the constructor taking a byte ignores it
 * and delegates to the private one.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class PlayClickListener9 implements View.OnClickListener {

    final Podcast3938_Episode episode; // Instance of parent (outer) class

    private PlayClickListener9( Podcast3938_Episode episode ) {
        this.episode = episode;
    }

    PlayClickListener9( Podcast3938_Episode episode, byte ignored ) {
        this( episode );
    }

    @Override
    public final void onClick( View v ) {
        episode.pausePlayback();
    }
}
