/*
 * Clears the podcast's showingTrackInfo flag when the dialog button it is attached to is clicked.
 * The which argument is ignored.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
    final Podcast3936 podcast;

    DismissClickListener3(Podcast3936 podcast3936) {
        this.podcast = podcast3936;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
