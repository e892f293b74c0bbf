package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

/**
 * Cancel handler that only clears Podcast3916's showingTrackInfo flag, matching what
 * ClickDismissListener does on a button click.
 */
final class DismissFlagListener implements DialogInterface.OnCancelListener {
    final com.mivorio.dev236075.app245542.Podcast3916 podcast;

    DismissFlagListener(com.mivorio.dev236075.app245542.Podcast3916 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
