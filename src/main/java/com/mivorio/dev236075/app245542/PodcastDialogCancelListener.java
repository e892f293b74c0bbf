/*
 * Clears the podcast screen's showingTrackInfo flag when the attached dialog is cancelled, so the
 * screen no longer counts it as shown.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class PodcastDialogCancelListener implements
        android.content.DialogInterface.OnCancelListener {

    PodcastDialogCancelListener(Podcast3940 podcast3940)
    {
        podcast = podcast3940;
    }
	
    public final void onCancel(DialogInterface dialoginterface)
    {
        podcast.showingTrackInfo = false;
    }
	
    final Podcast3940 podcast;
}
