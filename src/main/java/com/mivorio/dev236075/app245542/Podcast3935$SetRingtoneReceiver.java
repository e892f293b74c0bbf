package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives {@link BroadcastReceiver} intents from the SetRingtoneService.
 * @see SetRingtoneService
 */
public class Podcast3935$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast3935 podcast;

    public Podcast3935$SetRingtoneReceiver(Podcast3935 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both actions are matched, but neither changes the screen or shows a message. The
        // receiver is registered only between onStart and onStop.
        String action = intent.getAction();

        // Watch for successfully setting a ringtone,
        // error messages from the SetRingtoneService.
        if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No need to notify the user.
        } else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(action)) {
            // Nothing is reported.
        }
    }
}
