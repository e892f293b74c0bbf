/*
 * Receives the ringtone service's success and error broadcasts for the owning activity; neither
 * action changes any state or view here.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3898$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast3898 activity;

    public Podcast3898$SetRingtoneReceiver(Podcast3898 activity) {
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
