/*
 * Any click on the dialog, whatever the value of which, only clears the podcast's showingTrackInfo
 * flag. The dialog itself is not touched here.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissOnClick implements
        android.content.DialogInterface.OnClickListener {
    final Podcast3909 podcast;
    
    DismissOnClick(Podcast3909 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
