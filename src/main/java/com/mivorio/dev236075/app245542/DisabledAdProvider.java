/*
 * An AdProvider that turns advertising off: every check answers false, showAd reports that nothing
 * was shown, and the ad size is 0 by 0, so callers that honour these results never place an ad.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdProvider extends AdProvider {
    @Override
    protected final boolean isAdEnabled() {
        return false;
    }

    @Override
    public final boolean shouldShowAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean shouldShowAdOnView(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup viewGroup, ScrollDirection scrollDirection) {
        return false;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }
}
