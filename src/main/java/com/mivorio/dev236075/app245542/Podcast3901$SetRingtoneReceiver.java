/*
 * Listens for SetRingtoneService results on behalf of Podcast3901. Both matched actions are
 * accepted without changing any state or showing anything.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of SetRingtoneService requests sent by setRingtone. It is registered in
 * onStart and unregistered in onStop.
 */
public class Podcast3901$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Owning activity, kept for the handlers.
	 */
	final Podcast3901 podcast;
	
	public Podcast3901$SetRingtoneReceiver(Podcast3901 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
    	String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
	    }
	}
	
}
