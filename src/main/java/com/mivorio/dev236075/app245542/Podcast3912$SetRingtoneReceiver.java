/*
 * Receives the Set Ringtone service's success and error broadcasts; both branches are empty, so
 * neither changes anything on screen. It holds the activity passed in and is registered in the
 * activity's onStart and unregistered in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3912$SetRingtoneReceiver
extends BroadcastReceiver
{
  public Podcast3912$SetRingtoneReceiver (Podcast3912 activity) {
    super ();
    this.activity = activity;
  }
  
  // Receives the results of the Set Ringtone service; nothing is done with them.
  @Override
  public void onReceive (Context context, Intent intent) {
    String action = intent.getAction ();
    if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals (action)) {

    } else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals (action)) {

    }
  }
  
  final Podcast3912 activity;
}
