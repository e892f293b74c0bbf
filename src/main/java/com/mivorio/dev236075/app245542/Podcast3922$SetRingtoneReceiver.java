/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for a Podcast3922 activity and
 * tells the two actions apart, but neither branch changes any state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3922$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Activity that registers this receiver in onStart and unregisters it in onStop.
	 */
	final Podcast3922 podcast;

	public Podcast3922$SetRingtoneReceiver(Podcast3922 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {

		}
	}

}
