/*
 * Writes false into the showingTrackInfo field of the Podcast3901 it was built with; this code
 * neither dismisses nor otherwise changes the dialog itself.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Click listener that clears the track info flag.
 */
final class PodcastDismissListener3 implements DialogInterface.OnClickListener
{
    final Podcast3901 podcast;

    PodcastDismissListener3(Podcast3901 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        // Any button wired to this listener ends the track info display, whatever its id.
        podcast.showingTrackInfo = false;
    }
}
