/*
 * Clears the podcast's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the Back key.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    final Podcast3936 podcast;

    DismissCancelListener2(Podcast3936 podcast3936) {
        this.podcast = podcast3936;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
