/*
 * Listens for SetRingtoneService result broadcasts for the Podcast3920 screen, which registers it
 * in onStart and unregisters it in onStop; handling changes no activity state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3920$SetRingtoneReceiver
 extends BroadcastReceiver {
    final Podcast3920 activity;

    public Podcast3920$SetRingtoneReceiver(Podcast3920 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
        }
    }
}
