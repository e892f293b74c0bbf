/*
 * Each method forwards to exactly one AdManager call and returns its result where there is one.
 * setUp shows a banner in the given container, runTask passes finishTask to showInterstitialAd,
 * and onAppRestarted starts ads. The lifecycle methods pass the activity to the AdManager hook of
 * the same event.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The AdManager calls under the names Podcast3933 uses.
 */
final class LifecycleHelper {
    static boolean setUp(Activity activity, LinearLayout adContainer) { return AdManager.showBannerAd(activity, adContainer); }
    static boolean runTask(Activity activity, Runnable finishTask) { return AdManager.showInterstitialAd(activity, finishTask); }
    static void onAppRestarted() { AdManager.startAds(); }
    static void onActivityStarted(Activity activity) { AdManager.onActivityStarted(activity); }
    static void onActivityResumed(Activity activity) { AdManager.onActivityResumed(activity); }
    static void onActivityPaused(Activity activity) { AdManager.onActivityPaused(activity); }
    static void onActivityStopped(Activity activity) { AdManager.onActivityStopped(activity); }
    static void onActivitySaved(Activity activity) { AdManager.onActivitySaved(activity); }
    static void onActivityDestroyed(Activity activity) { AdManager.onActivityDestroyed(activity); }
}
