/*
 * An ad banner that never shows: every enabled check returns false, showIn places nothing in the
 * container, and its size is reported as zero by zero.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdBanner extends AdBannerBase {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabledFor(Activity activity) {
        return false;
    }

    @Override
    protected final boolean isEnabledOn(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showIn(Activity activity, ViewGroup container, ScrollDirection scrollDirection) {
        return false;
    }

    @Override
    protected final int getHeight() {
        return 0;
    }

    @Override
    protected final int getWidth() {
        return 0;
    }
}
