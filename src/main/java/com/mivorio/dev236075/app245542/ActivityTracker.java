/*
 * Forwards every call to the static AdManager method for the matching lifecycle step, so screens
 * can use either of two names for most steps. Only showAd returns a value, which is AdManager's
 * own answer.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;

/**
 * The AdManager calls under the names some episode screens use.
 */
final class ActivityTracker {
    static boolean showAd(Activity activity) { return AdManager.showAd(activity); }
    static void onActivityStarted(Activity activity) { AdManager.onActivityStarted(activity); }
    static void onActivityResumed(Activity activity) { AdManager.onActivityResumed(activity); }
    static void onActivityPaused(Activity activity) { AdManager.onActivityPaused(activity); }
    static void onActivityStopped(Activity activity) { AdManager.onActivityStopped(activity); }
    /**
     * Saved state goes to onActivitySaved, the same call that activityBackPressed makes.
     */
    static void onActivitySaved(Activity activity) { AdManager.onActivitySaved(activity); }
    static void onActivityDestroyed(Activity activity) { AdManager.onActivityDestroyed(activity); }
    /**
     * The second set of names repeats the first; only activityCreated has no on-prefixed twin
     * here.
     */
    static void activityCreated(Activity activity) { AdManager.onActivityCreated(activity); }
    static void activityStarted(Activity activity) { AdManager.onActivityStarted(activity); }
    static void activityResumed(Activity activity) { AdManager.onActivityResumed(activity); }
    static void activityPaused(Activity activity) { AdManager.onActivityPaused(activity); }
    static void activityStopped(Activity activity) { AdManager.onActivityStopped(activity); }
    static void activityDestroyed(Activity activity) { AdManager.onActivityDestroyed(activity); }
    static void activityBackPressed(Activity activity) { AdManager.onActivitySaved(activity); }
}
