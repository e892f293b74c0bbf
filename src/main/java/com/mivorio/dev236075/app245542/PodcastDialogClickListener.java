/*
 * Clears showingTrackInfo on any dialog button press; the button index i is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastDialogClickListener implements
        android.content.DialogInterface.OnClickListener {

    PodcastDialogClickListener(Podcast3940 podcast3940)
    {
        podcast = podcast3940;
    }
	
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        podcast.showingTrackInfo = false;
    }
	
    final Podcast3940 podcast;
}
