/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts; the list screen registers
 * it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3939$SetRingtoneReceiver extends BroadcastReceiver {

   final Podcast3939 activity;

   public Podcast3939$SetRingtoneReceiver(Podcast3939 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Neither result is reported to the user
      if(!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
      }
   }
}
