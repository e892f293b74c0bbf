/*
 * An AdBannerBase that turns ads off. It reports ads as disabled, not shown and not attached,
 * refuses every showAd request, and gives the ad zero width and height.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdHelper extends AdBannerBase {
    @Override
    protected final boolean isAdEnabled() {
        return false;
    }

    @Override
    public final boolean isAdShown(Activity parentActivity) {
        return false;
    }

    @Override
    protected final boolean isAdAttached(Activity parentActivity, View ad) {
        return false;
    }

    @Override
    public final boolean showAd(Activity parentActivity, ViewGroup parent, ScrollDirection direction) {
        // Returns false without touching parent, so callers add no view.
        return false;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }
}
