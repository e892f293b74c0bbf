/*
 * Coordinates banner and interstitial ads through static state shared by every screen. Activity
 * lifecycle callbacks, and the alias methods screens call, go to the banner state manager and the
 * activity tracker, and also start interstitial initialization for the current activity. Showing
 * an interstitial depends on an expiration time stored in the app's private SharedPreferences:
 * each ad shown moves it 20 minutes ahead, and initialization is only tried once fewer than 5
 * minutes remain. A failed initialization, or more than three not-ready results in a row, moves on
 * to the next network from the selector.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Random;

public final class AdManager {
    /**
     * Activity the interstitial was last initialized for, compared by identity to decide whether a
     * started activity needs a fresh initialization. It is set to null in onActivityDestroyed only
     * when that same activity is destroyed.
     */
    private static Activity mActivity;
    private static InterstitialHelperBase mInterstitialHelper;
    /**
     * Consecutive showInterstitialAd calls that found the helper not ready. Only
     * selectNextInterstitialNetwork resets it to 0, so a successful show does not clear it.
     */
    private static int mNotReadyCount;
    /**
     * True only after the current helper's initializeInterstitial returned true. It is cleared at
     * the start of each initialization attempt and on each network switch, so showInterstitialAd
     * retries initialization while it is false.
     */
    private static boolean mInterstitialInitialized;
    private static AdStateManager mAdStateManager = new AdStateManager();
    private static FallbackAdManager mActivityTracker = new FallbackAdManager();
    private static InterstitialNetworkSelector mNetworkSelector = new InterstitialNetworkSelector();
    private static AdConfigLoader mConfigLoader = new AdConfigLoader();

    /**
     * Initializes the network selector, loads the configuration, then sets up the banner state
     * manager and the activity tracker. The onRestart, onActivityRestarted, prepare and refresh
     * aliases run this whole sequence again.
     */
    static void startAds() {
        mNetworkSelector.initialize();
        mConfigLoader.load();
        mAdStateManager.initialize();
        mActivityTracker.initialize();
    }

    static boolean isAdsEnabled() {
        return true;
    }

    /**
     * Returns false when the state manager has no active banner; otherwise the banner's own show
     * result is returned.
     */
    public static boolean showAd(final Activity activity) {
        final AdBannerBase adBanner = getActiveAdNetwork();
        if(adBanner != null) {
            return adBanner.show(activity);
        }
        return false;
    }

    /**
     * Asks the state manager to refresh the banner, then places the active banner in adContainer
     * with no scroll direction. Returns false when no banner is active.
     */
    public static boolean showBannerAd(final Activity activity, final ViewGroup adContainer) {
        AdManager.mAdStateManager.refreshBanner();
        
        // Scroll direction is hard coded.
        final ScrollDirection scrollDirection = ScrollDirection.NONE;
        AdManager.mAdStateManager.refreshBanner();
        
        final AdBannerBase adBanner = getActiveAdNetwork();
        if(adBanner != null) {
            return adBanner.showBanner(activity, adContainer, scrollDirection);
        }
        return false;
    }

    static void onActivityCreated(final Activity activity) {
        mActivity = activity;
        initializeInterstitial(activity);
    }

    /**
     * The tracker and state manager are notified first. After that, the interstitial is
     * initialized again when a different activity starts or when the previous attempt did not
     * succeed.
     */
    static void onActivityStarted(final Activity activity) {
        mActivityTracker.onActivityStarted();
        mAdStateManager.onActivityStarted();

        // if there is a new activity or the interstitial has not been initialized,
        // then record this one and try to init the ad
        if (activity != mActivity || !mInterstitialInitialized) {
            mActivity = activity;
            initializeInterstitial(activity);
        }
        if(activity != mActivity && !mInterstitialInitialized) {
            mActivity = activity;
            initializeInterstitial(activity);
        }
        // Lifecycle forwarding to the helper happens only for the recorded activity, only once a
        // helper exists, and only when the helper class turns on trackActivityLifecycle.
        if (mActivity == activity && mInterstitialHelper != null) {
            if (InterstitialHelperBase.trackActivityLifecycle) {
                InterstitialHelperBase.onActivityStarted((Context) activity);
            }
        }
    }


    static void onActivityResumed(final Activity activity) {
        mActivityTracker.onActivityResumed(activity);
        mAdStateManager.onActivityResumed(activity);
    }

    static void onActivitySaved(final Activity activity) {
    }

    static void onActivityPaused(final Activity activity) {
        mActivityTracker.onActivityPaused();
        mAdStateManager.onActivityPaused();
        // The helper's pause hook is only called for the activity the interstitial belongs to;
        // pausing any other activity skips it.
        if (mActivity == activity && mInterstitialHelper != null) {
            InterstitialHelperBase.onActivityPaused((Context) activity);
        }
    }

    static void onActivityStopped(final Activity activity) {
        mActivityTracker.onActivityStopped(activity);
        mAdStateManager.onActivityStopped(activity);
    }

    static void onActivityDestroyed(final Activity activity) {
        mActivityTracker.onActivityDestroyed(activity);
        mAdStateManager.onActivityDestroyed(activity);
        // Only the recorded activity clears mActivity. Destroying an older activity after a newer
        // one has started leaves the newer one in place.
        if (mActivity == activity) {
            if (mInterstitialHelper != null) {
                mInterstitialHelper.onActivityDestroyed(activity);
            }
            mActivity = null;
        }
    }

    /**
     * When the helper is asked to show, finishTask is handed to it and the local task is set to
     * null, so it is not run here. In every other path finishTask runs right away before false is
     * returned. Example: the helper is initialized, the expiration has passed and isReady is true;
     * the timestamp moves 20 minutes ahead, the event count is reset, and showInterstitial's
     * result is returned.
     */
    public static boolean showInterstitialAd(final Activity activity, final Runnable finishTask) {
        boolean shown = false;
        Runnable task = finishTask;

        // A missing or uninitialized helper gets one initialization attempt before the ready
        // check. That attempt may also select a network.
        if (mInterstitialHelper == null || !mInterstitialInitialized) {
            Log.w("AdManager", "showInterstitialAd called without any ad network selected, calling initializeInterstitial() to select one and initialize it...");
            initializeInterstitial(activity);
        }
        if (mInterstitialHelper != null && mInterstitialInitialized) {
            if (hasEnoughTimePassed(activity)) {
               if (mInterstitialHelper.isReady()) {
                    task = null;
                    updateTimestamp(activity);
                    resetEventCount(activity);
                    shown = mInterstitialHelper.showInterstitial(activity, finishTask);
                }
                else {
                    // If we have failed to show an ad for too long then switch to another ad network.
                    mNotReadyCount++;
                    // Example: the fourth not-ready call in a row brings the count to 4, which
                    // exceeds 3, so the next network is selected and the counter goes back to 0.
                    if (mNotReadyCount > 3) {
                        Log.w("AdManager", "Too many not readies in a row, switching to another ad network.");
                        selectNextInterstitialNetwork();
                    }
                }
            }
        }
        if(!shown) {
            // If we didn't show an ad and there is a finish task, run it now.
            if(task != null) {
                task.run();
            }
        }
        return shown;
    }

    /**
     * Clears the counter and the initialized flag before taking the selector's next helper.
     * showInterstitialAd will not show anything until initializeInterstitial succeeds on the new
     * helper.
     */
    static void selectNextInterstitialNetwork() {
        mNotReadyCount = 0;
        mInterstitialInitialized = false;
        mInterstitialHelper = mNetworkSelector.selectNext();
    }

    /**
     * Selects a network when none is set, then initializes only if isTimeToInitialize allows it.
     * On failure it switches once to the next network and tries that one, so at most two
     * initializeInterstitial calls happen per call.
     */
    private static void initializeInterstitial(final Activity activity) {
        mInterstitialInitialized = false;
        if (mInterstitialHelper == null) {
            Log.w("AdManager", "initializeInterstitial called without any ad network selected, calling selectNextInterstitialNetwork()...");
            selectNextInterstitialNetwork();
        }
        if (mInterstitialHelper != null && isTimeToInitialize(activity)) {
            mInterstitialInitialized = mInterstitialHelper.initializeInterstitial(activity);
            if(!mInterstitialInitialized) {
                Log.w("AdManager", "Initialize failed, calling selectNextInterstitialNetwork");
                selectNextInterstitialNetwork();
                if(mInterstitialHelper != null) {
                    mInterstitialInitialized = mInterstitialHelper.initializeInterstitial(activity);
                }
            }
        }
    }


    // The names screens use for the calls above.
    static void onRestart() { startAds(); }
    static void onActivityRestarted() { startAds(); }
    static void prepare() { startAds(); }
    static void refresh() { startAds(); }
    static boolean hasInterstitialAds() { return isAdsEnabled(); }
    static void onCreate(Activity activity) { onActivityCreated(activity); }
    static void onStart(Activity activity) { onActivityStarted(activity); }
    static void onResume(Activity activity) { onActivityResumed(activity); }
    static void onPause(Activity activity) { onActivityPaused(activity); }
    static void onActivityPausing(Activity activity) { onActivityPaused(activity); }
    static void onStop(Activity activity) { onActivityStopped(activity); }
    static void onDestroy(Activity activity) { onActivityDestroyed(activity); }
    static void onBackPressed(Activity activity) { onActivitySaved(activity); }
    static void onActivityBackPressed(Activity activity) { onActivitySaved(activity); }
    static void onActivityFinishing(Activity activity) { onActivitySaved(activity); }
    static boolean setupAds(Activity activity, ViewGroup adContainer) { return showBannerAd(activity, adContainer); }
    static boolean setup(Activity activity, ViewGroup adContainer) { return showBannerAd(activity, adContainer); }
    static boolean createAdView(Activity activity, ViewGroup adContainer) { return showBannerAd(activity, adContainer); }
    static boolean runAfterAd(Activity activity, Runnable finishTask) { return showInterstitialAd(activity, finishTask); }
    static boolean runTask(Activity activity, Runnable finishTask) { return showInterstitialAd(activity, finishTask); }
    static boolean showInterstitial(Activity activity, Runnable finishTask) { return showInterstitialAd(activity, finishTask); }


    private static AdBannerBase getActiveAdNetwork() {
        return mAdStateManager.getActiveBanner();
    }


    /**
     * The stored value is an absolute time in epoch milliseconds. The default of -1 means no ad
     * has been recorded, so any current time passes.
     */
    private static boolean hasEnoughTimePassed(Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(
                "com.mivorio.dev236075.app245542.interstitial",
                Context.MODE_PRIVATE);
        long expirationTime = prefs.getLong("interstitialAdExpiration", -1);
        boolean enoughTime = (System.currentTimeMillis() > expirationTime);
        return (enoughTime);
    }

    private static void updateTimestamp(Activity activity) {
        // record when the next interstitial may be shown
        final SharedPreferences prefs = activity.getSharedPreferences(
                "com.mivorio.dev236075.app245542.interstitial",
                Context.MODE_PRIVATE);
        // 1200000 ms is 20 minutes, the minimum gap between interstitials that hasEnoughTimePassed
        // enforces.
        long expirationTime = System.currentTimeMillis() + 1200000L;
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong("interstitialAdExpiration", expirationTime);
        ed.apply();
    }

    private static void resetEventCount(Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(
                "com.mivorio.dev236075.app245542.interstitial",
                Context.MODE_PRIVATE);
        // nextInt(3) returns 0 to 2, so the stored count is 2, 3 or 4.
        int eventCount = new Random().nextInt(3) + 2;
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("interstitialAdEventCount", eventCount);
        ed.apply();
    }

    private static boolean isTimeToInitialize(Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(
                "com.mivorio.dev236075.app245542.interstitial",
                Context.MODE_PRIVATE);

        // Example: if the expiration is 8 minutes away, 480000 is not below 300000, so
        // initialization waits. At 4 minutes away, or once the time is already past (a negative
        // value, including the -1 default), initialization is allowed.
        long timeUntilExpiration = prefs.getLong("interstitialAdExpiration",
                -1) - System.currentTimeMillis();
        boolean isTime = timeUntilExpiration < 300000L;
        return isTime;
    }
}
