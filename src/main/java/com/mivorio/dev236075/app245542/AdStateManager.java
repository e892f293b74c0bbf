/*
 * initialize and refreshBanner create the banner lazily and keep the same instance afterwards, so
 * getActiveBanner returns null only before either of them runs. The lifecycle callbacks have empty
 * bodies.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;

/**
 * Holds the banner network that AdManager shows. No banner network is part of this build, so the
 * active banner is NoAdHelper, which shows nothing.
 */
final class AdStateManager {
    private AdBannerBase activeBanner;

    void initialize() {
        refreshBanner();
    }

    void refreshBanner() {
        if (activeBanner == null) {
            activeBanner = new NoAdHelper();
        }
    }

    AdBannerBase getActiveBanner() {
        return activeBanner;
    }

    void onActivityStarted() {
    }

    void onActivityResumed(Activity activity) {
    }

    void onActivityPaused() {
    }

    void onActivityStopped(Activity activity) {
    }

    void onActivityDestroyed(Activity activity) {
    }
}
