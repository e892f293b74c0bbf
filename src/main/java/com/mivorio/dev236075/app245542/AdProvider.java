/*
 * Declares the hooks an ad network implements: an enable check, activity and view checks, the call
 * that places an ad in a container for a scroll direction, and the ad's size; it holds no state or
 * logic.
 */
package com.mivorio.dev236075.app245542;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that decides whether it shows, on which view, and its ad size.
 */
public abstract class AdProvider {
    protected abstract boolean isAdEnabled();

    public abstract boolean shouldShowAd(Activity activity);

    protected abstract boolean shouldShowAdOnView(Activity activity, View view);

    public abstract boolean showAd(Activity activity, ViewGroup viewGroup, ScrollDirection scrollDirection);

    protected abstract int getAdHeight();

    protected abstract int getAdWidth();
}
