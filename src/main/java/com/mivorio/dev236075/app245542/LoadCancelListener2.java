/*
 * Cancelling the dialog stops the screen's pending load task with interruption, clears it, resets
 * the menu item and removes dialog 3; when no task is pending, nothing happens.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    LoadCancelListener2(Podcast3903 podcast) {
        this.podcast = podcast;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.podcast.currentLoadTask != null) {
            this.podcast.currentLoadTask.cancel(true);
            this.podcast.clearLoadTask();
            this.podcast.updateContextMenuItem();
            this.podcast.removeDialog(3);
        }
    }

    final Podcast3903 podcast;
}
