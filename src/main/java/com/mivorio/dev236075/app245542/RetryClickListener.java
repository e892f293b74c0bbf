/*
 * Click handler that plays the episode's track again in its current playerMode; the constructor
 * taking a byte ignores it and delegates.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final Podcast3938_Episode episode; // Instance of parent (outer) class

    private RetryClickListener( Podcast3938_Episode episode ) {
        this.episode = episode;
    }

    RetryClickListener( Podcast3938_Episode episode, byte ignored ) {
        this( episode );
    }

    @Override
    public final void onClick( View v ) {
        episode.playTrack( episode.playerMode );
    }
}
