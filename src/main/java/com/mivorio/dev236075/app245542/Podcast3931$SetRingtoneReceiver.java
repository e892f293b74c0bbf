package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver to be notified when the ringtone has been set.
 */
public class Podcast3931$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * The activity that requested the sound change. The receiver is registered in onStart for the
	 * RINGTONE_SET and ERROR results of the request sent by setAsSound.
	 */
	final Podcast3931 podcast;
	
	public Podcast3931$SetRingtoneReceiver(Podcast3931 value) {
		super();
		
		podcast = value;
	}
  
	/**
	 * Process broadcasted Intents.
	 * @param context The task context for this receiver.
	 * @param intent The received intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both results are matched by exact action string.
		final String action = intent.getAction();
      
		if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
	    	
		} else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
