/*
 * Base of the fallback ad networks. Every hook does nothing and getAdId returns 0, so a subclass
 * that overrides nothing shows no ad and reports id 0.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;

/**
 * A fallback ad network that FallbackAdManager puts in place of a view. The networks' SDKs are not
 * part of this build, so a network has no layout of its own and shows nothing.
 */
abstract class FallbackAd {
    ViewBinder callback;
    boolean enabled;

    int getAdId() {
        return 0;
    }

    void showIn(Activity activity, View view) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    void onDestroy(Activity activity) {
    }
}
