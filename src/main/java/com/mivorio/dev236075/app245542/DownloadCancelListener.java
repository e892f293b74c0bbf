/*
 * Cancels a running track-info lookup when its dialog is cancelled, clearing the task and item
 * references and removing dialog 3; with no task, cancelling does nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {

    final Podcast3939 podcast; // Instance of parent (outer) class

    DownloadCancelListener( Podcast3939 podcast ) {
        this.podcast = podcast;
    }
 
    @Override
    public final void onCancel( DialogInterface dialog ) {
        // User has cancelled the progress dialog
        if( podcast.trackInfoTask != null ) {
            // Passing true lets a task that is already running be interrupted.
            podcast.trackInfoTask.cancel( true );
            Podcast3939.clearTrackInfoTask( podcast );
            Podcast3939.clearTrackInfoItem( podcast );
            podcast.removeDialog( 3 );
        }
    }
}
