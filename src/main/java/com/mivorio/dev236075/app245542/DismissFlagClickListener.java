package com.mivorio.dev236075.app245542;

import android.content.DialogInterface;

//OnClickListener for setting showingTrackInfo to false when dialog is dismissed
final class DismissFlagClickListener implements DialogInterface.OnClickListener
{
    private final Podcast3910 podcast;

    DismissFlagClickListener(Podcast3910 p)
    {
        podcast = p;
    }
    
    /**
     * Any button clears the flag, whatever its which value. With the cancel listener, this covers
     * both ways out of the dialog.
     */
    public void onClick(DialogInterface dialog, int which) 
    {
        //The dialog has been dismissed so we can clear the showingTrackInfo flag
        podcast.showingTrackInfo = false;
    }
}
