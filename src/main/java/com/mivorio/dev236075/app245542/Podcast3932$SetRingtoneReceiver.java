/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the Podcast3932
 * activity; onReceive reads the action but takes no step for either one.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3932$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3932 podcast;

    public Podcast3932$SetRingtoneReceiver(Podcast3932 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
            if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
