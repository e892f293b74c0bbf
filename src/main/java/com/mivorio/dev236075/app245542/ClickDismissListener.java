package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Dialog button handler that only clears Podcast3916's showingTrackInfo flag; the dialog itself is
 * not touched here.
 */
final class ClickDismissListener implements DialogInterface.OnClickListener {
    final com.mivorio.dev236075.app245542.Podcast3916 podcast;

    ClickDismissListener(com.mivorio.dev236075.app245542.Podcast3916 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
