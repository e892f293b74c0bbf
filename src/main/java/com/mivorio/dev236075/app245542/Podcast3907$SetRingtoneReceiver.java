/*
 * Listens, for the list activity it was built with, for the two outcome broadcasts of the
 * ringtone-setting service, matching each by its exact action string.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3907$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast3907 activity;
	public Podcast3907$SetRingtoneReceiver(Podcast3907 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent i) {
		String action = i.getAction();
	    if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
	    }
	    else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
	    }
	}	
}
