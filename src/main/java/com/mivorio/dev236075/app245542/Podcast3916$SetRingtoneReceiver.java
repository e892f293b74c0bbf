/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the playlist activity,
 * which registers it in onStart and unregisters it in onStop. The constructor keeps a reference to
 * that activity.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3916$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3916 activity;

    public Podcast3916$SetRingtoneReceiver(Podcast3916 activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
