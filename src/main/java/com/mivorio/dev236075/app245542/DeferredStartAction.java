/*
 * Holds an activity and an intent, and starts the intent only when run() is called, not at
 * construction.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the activity of the intent when run, after the interstitial ad flow.
 */
final class DeferredStartAction implements Runnable {
    private final Activity activity;
    private final Intent intent;

    DeferredStartAction(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /**
     * The activity is held until this runs, so it should still be live at that point.
     */
    public void run() {
        activity.startActivity(intent);
    }
}
