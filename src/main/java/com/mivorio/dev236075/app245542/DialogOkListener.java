package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

    final Podcast3939 podcast; // Instance of parent (outer) class

    DialogOkListener( Podcast3939 podcast ) {
        this.podcast = podcast;
    }
 
    /**
     * Pressing the button clears the shown flag, the same as cancelling does.
     */
    @Override
    public final void onClick( DialogInterface dialog, int whichButton ) {
        // User has dismissed the info dialog
        podcast.showingTrackInfo = false;
    }
}
