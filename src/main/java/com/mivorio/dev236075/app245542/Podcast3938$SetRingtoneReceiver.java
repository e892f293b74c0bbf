/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity it holds; the
 * activity registers it in onStart and unregisters it in onStop, after setAsRingtone starts
 * SetRingtoneService.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3938$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Activity this receiver was created for.
     */
    final Podcast3938 podcast;

	public Podcast3938$SetRingtoneReceiver(Podcast3938 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ( "com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals( action ) )
		{
		}
		else if ( "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals( action ) )
		{
		}
	}
}
