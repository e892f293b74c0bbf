/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the playlist activity;
 * both actions are matched but neither branch does anything, so the activity shows no result for
 * either.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3929$SetRingtoneReceiver extends BroadcastReceiver {

	final Podcast3929 activity;
    
	public Podcast3929$SetRingtoneReceiver(final Podcast3929 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
		}
	} // public void onReceive(Context context, Intent intent)

} // public class Podcast3929$SetRingtoneReceiver extends BroadcastReceiver
