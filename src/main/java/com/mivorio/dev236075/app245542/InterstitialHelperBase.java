/*
 * The static fields are shared by every network. onActivityStarted records the most recently
 * started context, onActivityPaused keeps it, and prepareContext clears pendingPlay as the held
 * request goes out. Each subclass supplies initialization, a readiness check, showing with an
 * after-ad callback, and teardown.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.content.Context;

/**
 * One interstitial ad network as AdManager drives it. The static part holds a play request that
 * was held back while an ad showed, and the context to resume it from once the ad closes.
 */
abstract class InterstitialHelperBase {
    static boolean trackActivityLifecycle;
    static Context pendingContext;
    static boolean pendingPlay;
    static AudioItem pendingItem;
    static boolean resumeAfterAd;

    static void onActivityStarted(Context context) {
        // Each start replaces the stored context, so the most recently started activity is the one
        // resumed from after an ad.
        pendingContext = context;
    }

    static void onActivityPaused(Context context) {
        // The context is kept: the ad shows while the activity is paused, and closing it resumes
        // from there.
    }

    static void prepareContext(Context context) {
        // The held play request is being sent now.
        pendingPlay = false;
    }

    /**
     * Returns whether the network could be set up for this activity.
     */
    abstract boolean initializeInterstitial(Activity activity);

    abstract boolean isReady();

    /**
     * Shows the ad; afterAd runs once it closes.
     */
    abstract boolean showInterstitial(Activity activity, Runnable afterAd);

    abstract void onActivityDestroyed(Activity activity);
}
