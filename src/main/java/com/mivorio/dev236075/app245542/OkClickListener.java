/*
 * Dialog button listener that clears the podcast screen's showingTrackInfo flag, whichever button
 * index is passed.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final Podcast3929 podcast;

    OkClickListener(Podcast3929 podcast3929) {
        podcast = podcast3929;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        podcast.showingTrackInfo = false;
    }
}
