/*
 * Receives the ringtone service's result broadcasts for the list activity, which registers it for
 * exactly these two actions in onStart.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3902$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3902 activity;

    public Podcast3902$SetRingtoneReceiver(Podcast3902 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Any action other than RINGTONE_SET counts as not ok, and only ERROR is singled out among
        // those.
        boolean ok = "com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action);

        if (!ok) {
            if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
