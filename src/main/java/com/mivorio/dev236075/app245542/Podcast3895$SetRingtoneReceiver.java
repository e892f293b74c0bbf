/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the list activity, which
 * registers it in onStart and unregisters it in onStop. Both matched actions reach empty branches,
 * so neither one changes any state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3895$SetRingtoneReceiver extends BroadcastReceiver
	{
	final Podcast3895 activity;
	
	public Podcast3895$SetRingtoneReceiver(Podcast3895 podcast3895)
		{
		super();
		activity = podcast3895;
		}

	@Override
	public void onReceive(Context context, Intent intent)
		{
		String action=intent.getAction();
		if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
		else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
