/*
 * Forwards a launching activity to AdManager.onActivityCreated and adds nothing of its own.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;

/**
 * AdManager's onActivityCreated under the name Podcast3921 uses.
 */
final class LaunchTracker {
    static void onLaunch(Activity activity) { AdManager.onActivityCreated(activity); }
}
