/*
 * Matches the ringtone service's success and error broadcasts while the podcast list activity is
 * started, and changes nothing in the activity for either; the activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3934$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3934 activity;

    public Podcast3934$SetRingtoneReceiver(Podcast3934 activity) {
        super();
        this.activity = activity;
     }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
