/*
 * Receives the ringtone service's success and error broadcasts for the list screen, which
 * registers it in onStart and unregisters it in onStop; both branches are empty, so neither
 * outcome changes the screen.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3899$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast3899 activity;
    
    public Podcast3899$SetRingtoneReceiver(final Podcast3899 activity)
    {
        this.activity = activity;
    }
    
    // Both broadcasts are received but need no handling here.
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            
        }
        else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action))
        {
           
        }
    }
}
