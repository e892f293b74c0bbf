/*
 * Receives the ringtone service's success and error broadcasts while the activity is started;
 * onReceive compares the action but changes no state and shows nothing.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3937$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3937 activity;

    public Podcast3937$SetRingtoneReceiver(Podcast3937 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Neither outcome is shown to the user
        if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
        }
    }
}
