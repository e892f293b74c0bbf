/*
 * Clears the track-info flag when the dialog is cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastCancelListener3 implements DialogInterface.OnCancelListener
{
    final Podcast3901 podcast;

    PodcastCancelListener3(Podcast3901 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Resets the flag set before showDialog(2), so the screen no longer treats the track info
        // as showing.
        podcast.showingTrackInfo = false;
    }
}
