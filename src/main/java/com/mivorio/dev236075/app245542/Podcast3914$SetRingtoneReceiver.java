/*
 * Accepts the two ringtone service result broadcasts for the activity, and neither action leads to
 * any work.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3914$SetRingtoneReceiver
	extends BroadcastReceiver {
		/**
		 * Owning activity; it is not used by the handler.
		 */
		final Podcast3914 activity;
		
		public Podcast3914$SetRingtoneReceiver(Podcast3914 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	
        	if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
        		// nothing to do here
			} else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
				// nothing to do here
			}
		}
	}
