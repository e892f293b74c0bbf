/*
 * Listens for the set-ringtone service's result broadcasts on behalf of the podcast list activity.
 * That activity registers it in onStart, unregisters it in onStop, and passes itself to the
 * constructor.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3924$SetRingtoneReceiver extends BroadcastReceiver {

	final Podcast3924 podcast;

	public Podcast3924$SetRingtoneReceiver(Podcast3924 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
