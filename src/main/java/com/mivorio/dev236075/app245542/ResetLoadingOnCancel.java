/*
 * Cancelling the dialog clears the podcast's showingTrackInfo flag and nothing else, the same as
 * DismissOnClick does on a button click.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener {
    final Podcast3909 podcast;
    
    ResetLoadingOnCancel(Podcast3909 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
