/*
 * Sets the podcast screen's showingTrackInfo flag to false when the dialog this listener is
 * attached to is cancelled.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DialogCancelListener8 implements DialogInterface.OnCancelListener {
    DialogCancelListener8(final Podcast3907 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }

    final Podcast3907 podcast;
}
