package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final com.mivorio.dev236075.app245542.Podcast3916 podcast;

    CancelTaskListener(com.mivorio.dev236075.app245542.Podcast3916 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while a track info task exists; cancel(true) may interrupt it before the info is
        // reset and dialog 3 removed.
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.resetTrackInfo();
            this.podcast.clearTrackInfo();
            this.podcast.removeDialog(3);
        }
    }
}
