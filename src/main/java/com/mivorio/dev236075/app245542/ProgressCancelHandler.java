/*
 * On cancel of the progress dialog, cancels a running track-info task with interruption, restores
 * the scroll position, clears the task and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class ProgressCancelHandler implements DialogInterface.OnCancelListener {

    final Podcast3906 podcast;

    ProgressCancelHandler(Podcast3906 ref) {
        podcast = ref;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.restoreScrollPosition();
            podcast.clearTrackInfoTask();
            podcast.removeDialog(3);
        }
    }

}
