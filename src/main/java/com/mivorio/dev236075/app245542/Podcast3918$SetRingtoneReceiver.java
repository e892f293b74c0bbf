/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity; onStart
 * registers it and onStop removes it. Both branches are empty, so neither broadcast changes
 * anything.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3918$SetRingtoneReceiver extends
		BroadcastReceiver {
	final Podcast3918 activity;

	public Podcast3918$SetRingtoneReceiver(Podcast3918 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
