/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the Podcast3915
 * activity, while it is registered between onStart and onStop, but takes no action on either one.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3915$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Podcast3915 podcast;
	
	
	public Podcast3915$SetRingtoneReceiver(Podcast3915 podcast) {
		super();
		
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
