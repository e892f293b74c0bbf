/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Podcast3903, which
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3903$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast3903 activity;

	public Podcast3903$SetRingtoneReceiver(final Podcast3903 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// Neither action changes any state; the comparison result below is discarded.
		if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
		}
	}
}
