package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

//OnCancelListener for cancelling the background task
final class CancelTaskCancelListener implements DialogInterface.OnCancelListener
{
    private final Podcast3910 podcast;

    CancelTaskCancelListener(Podcast3910 p)
    {
        podcast = p;
    }
    
    /**
     * Does nothing when no task is pending, and then dialog 3 stays open.
     */
    public void onCancel(DialogInterface dialog)
    {
        //Check if there is a track info task
        if (podcast.trackInfoTask != null)
        {
            //Attempt to cancel the task
            podcast.trackInfoTask.cancel(true);
            // cancel(true) allows interrupting a running task. The stored track info is then
            // cleared so nothing half-loaded remains.
            Podcast3910.hideTrackInfoView(podcast);
            podcast.clearLoadingState();
            //Dismiss the progress dialog
            podcast.removeDialog( 3 );
        }
    }
}
