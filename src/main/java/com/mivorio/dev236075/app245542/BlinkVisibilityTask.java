/*
 * Makes currentTimeView blink: each run shows or hides the view according to podcast.playerReady
 * and then flips that flag, so successive runs alternate the view's visibility.
 */
package com.mivorio.dev236075.app245542;

import android.view.View;

//Runnable task that toggles view visibility for blinking effect
final class BlinkVisibilityTask implements Runnable
{
    private final Podcast3910 podcast;
    
    BlinkVisibilityTask(Podcast3910 p)
    {
        podcast = p;
    }
    
    public void run()
    {
        // With no view, the flag is left untouched as well.
        if (podcast.currentTimeView != null)
        {
            if (podcast.playerReady)
            {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.playerReady = !podcast.playerReady;
        }
    }
}
