/*
 * Receives the ringtone service's result broadcasts for the Podcast3913 activity, which registers
 * it in onStart and unregisters it in onStop; it compares the action with the two ringtone-service
 * actions and takes no further step for either.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3913$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3913 podcast;

    public Podcast3913$SetRingtoneReceiver(Podcast3913 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String str = intent.getAction();
        if (!"com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(str))
            "com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(str);
    }
}
