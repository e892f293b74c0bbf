/*
 * Forwards each lifecycle call straight to the matching static AdManager method and holds no state
 * of its own.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;

/**
 * The AdManager calls under the names Podcast3919_Episode uses.
 */
final class ActivityLifecycle {
    static void onCreate(Activity activity) { AdManager.onActivityCreated(activity); }
    static void onStart(Activity activity) { AdManager.onActivityStarted(activity); }
    static void onResume(Activity activity) { AdManager.onActivityResumed(activity); }
    static void onPause(Activity activity) { AdManager.onActivityPaused(activity); }
    static void onStop(Activity activity) { AdManager.onActivityStopped(activity); }
    static void onDestroy(Activity activity) { AdManager.onActivityDestroyed(activity); }
    /**
     * A back press is reported to AdManager as a saved activity.
     */
    static void onBackPressed(Activity activity) { AdManager.onActivitySaved(activity); }
}
