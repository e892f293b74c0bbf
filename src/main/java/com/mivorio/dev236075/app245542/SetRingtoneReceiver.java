/*
 * Receives the two result broadcasts of SetRingtoneService that Podcast3893 registers it for in
 * onStart; owner is the activity given at construction.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	
	public SetRingtoneReceiver(Podcast3893 owner) {
		this.owner = owner;
	}
	
	final Podcast3893 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
