/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started,
 * between its onStart and onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3900$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3900 podcast;

    public Podcast3900$SetRingtoneReceiver(Podcast3900 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared against both ringtone actions, and neither comparison leads to
        // any further step.
        String action = intent.getAction();
        if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
        }
    }
}
