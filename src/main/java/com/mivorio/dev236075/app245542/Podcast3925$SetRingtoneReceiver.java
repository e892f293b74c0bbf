/*
 * Holds the list activity for the set-ringtone results that onStart registers it for. onReceive
 * only reads the broadcast action and compares it with the RINGTONE_SET and ERROR action strings,
 * changing no state.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of a "Set Ringtone" request
 */
public class Podcast3925$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast3925 podcast;

    public Podcast3925$SetRingtoneReceiver(Podcast3925 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        String action = intent.getAction();
        if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action);
        }
    }

}
