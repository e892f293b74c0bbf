/*
 * Forwards each call, with the same activity, to the AdManager method of the same name, so callers
 * can use these names instead; showAd hands back AdManager's boolean result unchanged.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;

/**
 * The AdManager calls under the names Podcast3938_Episode uses.
 */
final class Podcast3938_AdManager {
    static boolean showAd(Activity activity) { return AdManager.showAd(activity); }
    /**
     * The lifecycle forwards return nothing and add no checks, so call order and any null activity
     * are left to AdManager.
     */
    static void onActivityStarted(Activity activity) { AdManager.onActivityStarted(activity); }
    static void onActivityResumed(Activity activity) { AdManager.onActivityResumed(activity); }
    static void onActivityStopped(Activity activity) { AdManager.onActivityStopped(activity); }
    static void onActivitySaved(Activity activity) { AdManager.onActivitySaved(activity); }
    static void onActivityDestroyed(Activity activity) { AdManager.onActivityDestroyed(activity); }
}
