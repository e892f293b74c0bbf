/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the Podcast3930 screen
 * it holds. onStart registers it and onStop unregisters it, and onReceive only reads the action.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3930$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3930 activity;

    public Podcast3930$SetRingtoneReceiver(Podcast3930 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action))
            "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
    }
}
