package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {

    final Podcast3939 podcast; // Instance of parent (outer) class

    DialogCancelListener5( Podcast3939 podcast ) {
        this.podcast = podcast;
    }
 
    /**
     * Cancelling clears the shown flag. DialogOkListener clears the same flag when the button is
     * pressed.
     */
    @Override
    public final void onCancel( DialogInterface dialog ) {
        // User has cancelled the info dialog
        podcast.showingTrackInfo = false;
    }
}
