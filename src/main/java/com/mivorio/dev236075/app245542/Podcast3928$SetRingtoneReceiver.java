/*
 * Listens for the success and error broadcasts of the ringtone-setting service on behalf of the
 * list screen, which registers it in onStart and unregisters it in onStop together with the other
 * receivers.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3928$SetRingtoneReceiver extends BroadcastReceiver
	{
	final Podcast3928 activity;

	public Podcast3928$SetRingtoneReceiver(Podcast3928 a)
		{
		activity = a;
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
		else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
