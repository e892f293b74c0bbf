/*
 * Receives the ringtone service's result broadcasts for the Podcast3921 activity, which registers
 * it in onStart for the RINGTONE_SET and ERROR actions and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A receiver for the results of setting a ringtone. */
public class Podcast3921$SetRingtoneReceiver extends BroadcastReceiver
{

	/**
	 * The activity passes itself here when it creates and registers the receiver.
	 */
	public Podcast3921$SetRingtoneReceiver(Podcast3921 podcast)
	{
		super();
		this.podcast = podcast;
	}

	final Podcast3921 podcast;

	@Override
    public void onReceive(Context context, Intent intent)
    {
        // Get the action
        String action = intent.getAction();
        if(!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
        }
    }
}
