/*
 * Matches the two SetRingtoneService result actions by exact string against each delivered intent,
 * keeping a reference to the owning screen.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart to receive results from the ringtone service. Both actions are received
 * and have no effect.
 */
public class Podcast3904$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast3904 activity;
	
	/**
	 * The screen that registers this receiver in onStart.
	 */
	public Podcast3904$SetRingtoneReceiver(Podcast3904 activity) {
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
