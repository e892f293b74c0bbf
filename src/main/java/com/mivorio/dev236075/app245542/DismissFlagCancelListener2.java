/*
 * Clears podcast.showingTrackInfo when the dialog it listens to is cancelled; the metadata tasks
 * set that flag just before showDialog(2).
 */
package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

final class DismissFlagCancelListener2 implements DialogInterface.OnCancelListener
{
    private final Podcast3910 podcast;

    DismissFlagCancelListener2(Podcast3910 p) 
    {
        podcast = p;
    }
    
    public void onCancel(DialogInterface dialog)
    {
        podcast.showingTrackInfo = false;
    }
}
