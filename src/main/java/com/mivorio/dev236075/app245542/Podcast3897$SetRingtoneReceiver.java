/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the podcast list activity,
 * which registers it in onStart and unregisters it in onStop. It keeps the activity given at
 * construction.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3897$SetRingtoneReceiver extends BroadcastReceiver {

  final Podcast3897 podcast;

  public Podcast3897$SetRingtoneReceiver(Podcast3897 podcast) {
    this.podcast = podcast;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
    }
  }
}
