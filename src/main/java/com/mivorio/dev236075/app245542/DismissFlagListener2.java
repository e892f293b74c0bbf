/*
 * Clears the screen's showingTrackInfo flag when the dialog is cancelled, just as a button press
 * does through ClearFlagClickListener.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissFlagListener2 implements DialogInterface.OnCancelListener {
    final Podcast3917 podcast;

    DismissFlagListener2(Podcast3917 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
