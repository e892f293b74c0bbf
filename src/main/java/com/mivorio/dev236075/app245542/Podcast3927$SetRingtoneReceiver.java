/*
 * Receives the ringtone service's result broadcasts. The action is compared against the set and
 * error actions, but neither case changes any state or UI.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3927$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast3927 activity;
	
	public Podcast3927$SetRingtoneReceiver(Podcast3927 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
		}
	}

}
