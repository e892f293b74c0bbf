/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info, using the activity itself
 * as the Context.
 */
package com.mivorio.dev236075.app245542;

import android.content.Context;
import android.widget.Toast;

final class ShowUnableToGetInfoTask implements Runnable
{
    private final Podcast3910 podcast;
    
    ShowUnableToGetInfoTask(Podcast3910 p)
    {
      podcast = p;
    }
    
    public void run()
    {
        podcast.removeDialog( 3 );
        Context context = podcast;
        Toast.makeText( context, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
