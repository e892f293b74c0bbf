/*
 * Banner variant that reports itself unavailable and turns down every placement check, so no
 * caller that relies on these answers ever displays it. Its minimum width and height are both
 * zero.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// Placeholder banner that never shows anything
public final class DisabledFeature2 extends AdBannerBase {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean canShow(Activity activity) {
        return false;
    }

    @Override
    protected final boolean canShowOn(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean canShowIn(Activity activity, ViewGroup group, ScrollDirection direction) {
        // Any container and scroll direction are refused, null ones included, because the
        // arguments are never read.
        return false;
    }

    @Override
    protected final int getMinHeight() {
        return 0;
    }

    @Override
    protected final int getMinWidth() {
        return 0;
    }
}
