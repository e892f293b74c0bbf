/*
 * Listens for the ringtone service's success and error broadcasts for the list screen. It is
 * registered in onStart and unregistered in onStop, and it currently accepts both actions without
 * acting on them.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3926$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast3926 podcast;

	public Podcast3926$SetRingtoneReceiver(Podcast3926 podcast) {
		this.podcast = podcast;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
			//Nothing to do for now
		} else if("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
			//Nothing to do for now
		}
	}
}
