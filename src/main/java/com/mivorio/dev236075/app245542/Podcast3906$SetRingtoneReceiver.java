/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the Podcast3906
 * activity. Both actions are matched, and neither one changes any state or shows anything to the
 * user.
 */
package com.mivorio.dev236075.app245542;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3906$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3906 podcast;

    public Podcast3906$SetRingtoneReceiver(final Podcast3906 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentName = intent.getAction();
        if ("com.mivorio.dev236075.app245542.SetRingtoneService.RINGTONE_SET".equals(intentName)) {
        }
        else if ("com.mivorio.dev236075.app245542.SetRingtoneService.ERROR".equals(intentName)) {
        }
    }
}
