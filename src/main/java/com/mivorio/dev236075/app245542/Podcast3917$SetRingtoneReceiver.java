/*
 * Listens for the ring-tone service's RINGTONE_SET and ERROR broadcasts for the list activity,
 * which registers it in onStart and unregisters it in onStop; neither action changes any state or
 * shows anything.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3917$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast3917 activity;
	
	public Podcast3917$SetRingtoneReceiver(Podcast3917 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
        }
	}

}
