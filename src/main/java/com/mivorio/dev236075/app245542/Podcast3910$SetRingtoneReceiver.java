/*
 * Receives the success and failure broadcasts that SetRingtoneService sends after a request from
 * Podcast3910.setAsSound, and matches each one by its action string. Like the other receivers, it
 * holds the activity it was created for.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for both ringtone actions. Both are received and neither is acted on.
 */
class Podcast3910$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast3910 activity;

    public Podcast3910$SetRingtoneReceiver(Podcast3910 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
