/*
 * Blinks the stream screen's timeCurrentView: each run shows it if unusedFlag is true or hides it
 * otherwise, then inverts unusedFlag, so consecutive runs alternate visibility.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

//Runnable task that toggles view visibility for blinking effect
final class StreamBlinkTask implements Runnable
{
    private final Podcast3911 podcast;

    StreamBlinkTask(Podcast3911 p)
    {
    	podcast = p;
    }
    
    public void run()
    {
        // A null view leaves both the view and the flag unchanged.
        if (podcast.timeCurrentView != null)
        {
            if (podcast.unusedFlag)
            {
                // Show view
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                // Hide view
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            
            podcast.unusedFlag = !podcast.unusedFlag;
        }
    }
}
