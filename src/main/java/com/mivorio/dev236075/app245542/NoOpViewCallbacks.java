/*
 * AdBannerBase implementation that does nothing. initialize, addBanner and attach all return
 * false, isEnabled returns false, and the banner size is 0 by 0. Callers get the banner interface
 * without any banner being shown.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpViewCallbacks extends AdBannerBase {
    @Override
    public final boolean initialize(Activity activity) {
        return false;
    }

    @Override
    public final boolean addBanner(Activity activity, ViewGroup viewgroup, ScrollDirection scrolldirection) {
        return false;
    }

    @Override
    protected final int getBannerWidth() {
        return 0;
    }

    @Override
    protected final int getBannerHeight() {
        return 0;
    }

    @Override
    protected final boolean attach(Activity activity, View view) {
        return false;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

}
