/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the Podcast3936
 * screen is started; onStart registers it and onStop unregisters it. Neither result changes the
 * screen.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3936$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3936 activity;

    public Podcast3936$SetRingtoneReceiver(Podcast3936 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
        }
    }
}
