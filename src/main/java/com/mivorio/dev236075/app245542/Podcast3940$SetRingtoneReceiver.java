/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Podcast3940, which
 * registers it in onStart and unregisters it in onStop; onReceive tells the two actions apart and
 * changes no state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3940$SetRingtoneReceiver extends BroadcastReceiver
{
   	final Podcast3940 activity;
   	
   	public Podcast3940$SetRingtoneReceiver(Podcast3940 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
