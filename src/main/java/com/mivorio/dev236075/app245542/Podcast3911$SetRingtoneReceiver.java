/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts. The list activity
 * registers it in onStart and unregisters it in onStop; onReceive only compares the incoming
 * action.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3911$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3911 activity;

    public Podcast3911$SetRingtoneReceiver(Podcast3911 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String string = intent.getAction();
        if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(string)) {
            "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(string);
        }
    }
}
