/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Podcast3908, registered in
 * onStart, and compares the action with both names; neither comparison changes any state or shows
 * anything.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3908$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3908 a;

    public Podcast3908$SetRingtoneReceiver(Podcast3908 podcast) {
        super();
        a = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET"
                .equals(action)) {
            "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
        }
    }
}
